package com.landedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/server.py on a data folder that a test makes, and waits on the main looper for replies.
 */
public class StubServer {

	private static Process process;
	private static File folder;
	private static File log;

	/** 1 has an avatar and a favourite count, 2 is followed, 3's favourites lack fenzu, 4 has none. */
	static final String USERS = "{"
			+ "\"1\": {\"id\": 1, \"nickname\": \"abcdefg\", \"gender\": 1, \"position\": \"北京\", \"declaration\": \"hi\","
			+ " \"follow_count\": 12, \"fans_count\": 30, \"notice_count\": 2, \"avatar\": \"http://z.mobile.example/a.png\","
			+ " \"favorite\": {\"fenzu\": 5}},"
			+ "\"2\": {\"id\": 2, \"nickname\": \"Lily\", \"gender\": 2, \"position\": \"上海\", \"fans_count\": 8,"
			+ " \"is_followed\": true, \"bei_collection_count\": 9},"
			+ "\"3\": {\"id\": 3, \"favorite\": {}, \"collection_count\": 10, \"riji_collection_count\": 4},"
			+ "\"4\": {\"id\": 4, \"collection_count\": 20, \"bizhi_collection_count\": 3, \"zipai_collection_count\": 2}}";

	/** Starts the server on folder/users.json, written from USERS, with folder as its files. */
	public static void start(File folder) throws Exception {
		StubServer.folder = folder;
		Files.write(new File(folder, "users.json").toPath(), USERS.getBytes(StandardCharsets.UTF_8));
		log = new File(folder, "server.log");
		process = new ProcessBuilder("python3", "stubs/server.py", new File(folder, "users.json").getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("stub server did not start: " + log());
	}

	public static void stop() throws Exception {
		process.destroy();
		process.waitFor();
		Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	public static String log() {
		try {
			return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
