/*
 * Tests FInterfaceManager's two entry points, one request by interface enum with parameters and an
 * optional file, one by raw URL, against StubServer serving a temporary folder. Each request gets
 * a Result, and the test polls until its outcome is set. The outcome string is then compared, and
 * for failed requests the server log is searched for the error report the manager sends
 * afterwards.
 */
package gexing.ui.framework.interfacedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landedor.StubServer;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FInterfaceManagerTest {

	/**
	 * Shared because startServer creates it and the upload tests write into it, or point at files
	 * that are never written there.
	 */
	private static File folder;

	/** Records what reaches the callback. */
	static class Result implements FInterfaceCallBack {
		String outcome;

		@Override
		public void RequestTimedOut(long requestsize) {
			outcome = "timed out";
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) {
			outcome = "success " + pack.getJsonData();
		}

		@Override
		public void RequestError(FInterfaceDataError error) {
			outcome = "error " + error.getInterfaceDataError();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		folder = Files.createTempDirectory("stub").toFile();
		// plain.txt holds text that is not a packet and empty.txt has zero bytes, giving the
		// parse-error and empty-reply cases.
		Files.write(new File(folder, "plain.txt").toPath(), "not a packet".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "empty.txt").toPath(), new byte[0]);
		StubServer.start(folder);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	@Test
	public void anotherCodeReachesRequestErrorWithTheServersMessage() throws Exception {
		Result result = new Result();
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.NOTIFICATION_RECEIVE_CONFIRM, result,
				new FParameter("sendno", "x"));
		StubServer.idleUntil(() -> result.outcome != null);
		// Only the prefix is checked: code, message, then the raw reply, which starts with "{".
		assertTrue(result.outcome, result.outcome.startsWith("error E0000301 sendno 无效 {"));
	}

	@Test
	public void unparseableAndEmptyRepliesAreErrorsAndReported() throws Exception {
		Result plain = new Result(), empty = new Result();
		FInterfaceManager.getInstance().RegistrationUrlTasks("http://z.mobile.example/plain.txt", plain);
		FInterfaceManager.getInstance().RegistrationUrlTasks("http://z.mobile.example/empty.txt", empty);
		StubServer.idleUntil(() -> plain.outcome != null && empty.outcome != null);
		// An unparseable body gives E1000001 with the body echoed after the message, while an
		// empty body gives E1000000 with nothing after the trailing space.
		assertEquals("error E1000001 解析错误 not a packet", plain.outcome);
		assertEquals("error E1000000 网络错误 ", empty.outcome);
		for (String file : new String[] { "plain", "empty" }) {
			// (?s) lets .* cross lines, and each [^\n]* lookahead keeps its match on the same GET
			// /cl.php line. That line must carry et=error, ver=2.6.1 and the URL-encoded request
			// URL in any order, for example url=http%3A%2F%2Fz.mobile.example%2Fplain.txt.
			String report = "(?s).*\nGET /cl\\.php\\?(?=[^\n]*\\bet=error)(?=[^\n]*\\bver=2\\.6\\.1)"
					+ "(?=[^\n]*\\burl=http%3A%2F%2Fz\\.mobile\\.example%2F" + file + "\\.txt).*";
			StubServer.idleUntil(() -> StubServer.log().matches(report));
		}
		// This confirms the request itself reached the server, not just the report.
		assertTrue(StubServer.log().contains("GET /plain.txt\n"));
	}

	@Test
	public void uploadSendsTheFileAndPartsAndHandsBackTheReply() throws Exception {
		File photo = new File(folder, "photo.jpg");
		// 1234 zero bytes; the reply echoes the file name and size, which the second assertion
		// checks.
		Files.write(photo.toPath(), new byte[1234]);
		Result result = new Result();
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.NOTIFICATION_RECEIVE_CONFIRM, result,
				"pic", photo, new FParameter("title", "hello"));
		StubServer.idleUntil(() -> result.outcome != null);
		assertTrue(result.outcome, result.outcome.startsWith("success {\"result\": \"ok\", \"code\": \"E0000000\""));
		assertTrue(result.outcome, result.outcome.contains("\"pic\": {\"file\": \"photo.jpg\", \"size\": 1234}, \"title\": \"hello\""));
	}

	@Test
	public void failedRequestsReachRequestErrorAndAreReported() throws Exception {
		Result missing = new Result(), upload = new Result();
		FInterfaceManager.getInstance().RegistrationUrlTasks("http://z.mobile.example/missing.txt", missing);
		// deleted.jpg is never written, so the upload fails and reports the same network error as
		// the missing URL.
		FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate.NOTIFICATION_RECEIVE_CONFIRM, upload,
				"pic", new File(folder, "deleted.jpg"));
		StubServer.idleUntil(() -> missing.outcome != null && upload.outcome != null);
		assertEquals("error E1000000 网络错误 ", missing.outcome);
		assertEquals("error E1000000 网络错误 ", upload.outcome);
		// Only the missing URL's report is checked here.
		StubServer.idleUntil(() -> StubServer.log().contains("url=http%3A%2F%2Fz.mobile.example%2Fmissing.txt"));
	}
}
