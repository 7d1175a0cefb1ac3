/*
 * Tests the push receiver by broadcasting the push actions with a JSON extra inside the
 * Robolectric application. A received notification that carries gn_sendno leads to a confirm
 * request to StubServer and a log line under DebugUtils.TAG, while one without it sends nothing.
 * An opened notification starts an activity chosen by gn_type.
 */
package gexing.ui.framework.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.landedor.StubServer;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.utils.DebugUtils;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JPushNoticeReceiverTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(Files.createTempDirectory("stub").toFile());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	private static Application broadcast(String action, String extra) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Idling the main looper delivers the broadcast, so the receiver has run before the caller
		// asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	private static boolean logged(String line) {
		// The whole message must match, not just contain the line.
		return ShadowLog.getLogsForTag(DebugUtils.TAG).stream().anyMatch(l -> l.msg.equals(line));
	}

	@Test
	public void receivedNotificationIsConfirmedWithItsSendno() throws Exception {
		broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"gn_sendno\":42}");
		// The success line is logged only after the request completes, so once it appears the
		// request is in the server log.
		StubServer.idleUntil(() -> logged("confirm notification success"));
		String log = StubServer.log();
		// The confirm line must name api_receive_confirm with version 2.6.1, a non-empty phone and
		// sendno=42 as the last parameter on that line.
		assertTrue(log, log.matches("(?s).*api_receive_confirm&version=2\\.6\\.1&phone=[^&\n]+&sendno=42\n.*"));
	}

	@Test
	public void receivedNotificationWithoutSendnoSendsNothing() throws Exception {
		// The piece count grows by one per occurrence, for example two pieces for one prior
		// confirm, so it works as a baseline.
		int confirms = StubServer.log().split("api_receive_confirm").length;
		broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"gn_type\":1}");
		assertTrue(logged("receive:{\"gn_type\":1}"));
		// A fixed pause gives any request time to arrive before the count is compared again.
		Thread.sleep(300);
		assertEquals(confirms, StubServer.log().split("api_receive_confirm").length);
	}

	@Test
	public void openedNotificationRoutesByType() {
		// Type 5 opens NewVersionActivity with isfn true, 9 and the unknown 77 open MainActivity,
		// and 0 opens nothing.
		Application app = broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"gn_type\":5}");
		Intent newVersion = shadowOf(app).getNextStartedActivity();
		assertEquals(NewVersionActivity.class.getName(), newVersion.getComponent().getClassName());
		assertTrue(newVersion.getBooleanExtra("isfn", false));
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"gn_type\":9}");
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"gn_type\":0}");
		assertNull(shadowOf(app).getNextStartedActivity());
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"gn_type\":77}");
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
