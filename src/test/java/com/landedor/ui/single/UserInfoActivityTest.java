/*
 * Tests the user page against the stub server, which serves the users in StubServer.USERS and a
 * solid green avatar image from a temporary folder. open starts the page for a uid and idles until
 * its progress panel is gone, meaning a profile has been shown. Being signed in means
 * MainService.user is set, and the badge counts live in MainService static fields; signOut clears
 * both before each test. Several tests read the server log to confirm a request reached the server
 * and got its reply.
 */
package com.landedor.ui.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landedor.StubServer;
import com.landedor.fenzu.ui.R;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.User;
import com.landedor.ui.user.UserActivity;
import com.landedor.ui.useritem.UserGroupActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		File folder = Files.createTempDirectory("stub").toFile();
		// Written without Bitmap: Robolectric loads its native graphics with the first test, not before.
		BufferedImage avatar = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 400; i++) {
			// i % 20 gives the column and i / 20 the row, so i = 21 paints (1, 1) and the 400
			// steps cover every pixel.
			avatar.setRGB(i % 20, i / 20, 0xff00ff00);
		}
		// User 1's avatar URL in USERS ends in a.png.
		ImageIO.write(avatar, "png", new File(folder, "a.png"));
		StubServer.start(folder);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	@Before
	public void signOut() {
		MainService.user = null;
		MainService.newFans = MainService.newMessage = MainService.newNotice = 0;
	}

	static <T extends Activity> T open(Class<T> type, long uid) throws Exception {
		T activity = Robolectric.buildActivity(type, new Intent().putExtra("uid", uid)).setup().get();
		// The progress panel only hides once a profile is shown; for a uid the server does not
		// know it stays visible and open would time out.
		StubServer.idleUntil(() -> activity.findViewById(R.id.userinfo_ll_progress).getVisibility() == View.GONE);
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void signIn(long uid) throws Exception {
		// A User holding just an id is enough to count as signed in here.
		MainService.user = new User(new JSONObject().put("id", uid));
	}

	/**
	 * On friend 2's page, signed in as 1: a reload of the friend lands after the chosen user 1 replaced
	 * uid. The friend is not signed in by it, and the page keeps one avatar however often it loads.
	 */
	static void chosenUserIsLoadedOverAReloadOfTheFriend(Activity activity) throws Exception {
		activity.findViewById(R.id.userinfo_tv_follow).performClick();
		// The follow-list intent is kept so a result can be delivered to it later.
		Intent follows = shadowOf(activity).getNextStartedActivity();
		assertEquals("follow_list", follows.getStringExtra("action"));
		// Only log text after this mark is searched, so replies from earlier loads are ignored.
		int mark = StubServer.log().length();
		activity.findViewById(R.id.userinfo_ib_refresh).performClick();
		// Waits in real time, up to about ten seconds, without idling the main looper, so whatever
		// the reload posts to the main thread has not run yet when the result for user 1 is
		// delivered.
		for (int i = 0; i < 500 && !StubServer.log().substring(mark).contains("uid=2\n  -> E0000000"); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		// Delivering uid 1 switches the page to user 1 while the friend's reload is still pending.
		shadowOf(activity).receiveResult(follows, Activity.RESULT_OK, new Intent().putExtra("uid", 1L));
		// User 1's nickname abcdefg is cut to its first four characters plus "...", giving the
		// expected title.
		StubServer.idleUntil(() -> text(activity, R.id.userinfo_tv_title).equals("abcd... 的主页"));
		// The friend's late reply must not change who is signed in.
		assertEquals(1L, MainService.user.getId());
		// However many loads ran, the avatar row holds exactly one image.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.userinfo_ll_avatar)).getChildCount());
	}

	@Test
	public void showsTheProfileWithItsAvatar() throws Exception {
		UserInfoActivity activity = open(UserInfoActivity.class, 1);
		assertEquals("abcd... 的主页", text(activity, R.id.userinfo_tv_title));
		assertEquals("abcdefg", text(activity, R.id.userinfo_tv_nickname));
		// Gender 1 with position 北京 in USERS gives this location line.
		assertEquals("男 北京", text(activity, R.id.userinfo_tv_location));
		assertEquals("hi", text(activity, R.id.userinfo_tv_xuanyan));
		assertEquals("关注 12", text(activity, R.id.userinfo_tv_follow));
		assertEquals("粉丝 30", text(activity, R.id.userinfo_tv_fans));
		// Not signed in, so this is not the viewer's own page and the notice row stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.userinfo_ll_notice).getVisibility());
		LinearLayout avatarLl = activity.findViewById(R.id.userinfo_ll_avatar);
		ImageView avatar = (ImageView) avatarLl.getChildAt(0);
		// The avatar loads after the profile, so the wait lasts until the shown bitmap has the
		// green of the served image.
		StubServer.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) == 0xff00ff00);
	}

	@Test
	public void unknownUserLeavesTheScreenLoading() throws Exception {
		// Built directly instead of through open, because uid 99 is not in USERS and the progress
		// panel never hides.
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("uid", 99L)).setup().get();
		StubServer.idleUntil(() -> StubServer.log().contains("uid=99\n  -> E0000101"));
		// One more idle lets the main thread handle the reply that the log already shows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.userinfo_ll_progress).getVisibility());
		assertEquals("", text(activity, R.id.userinfo_tv_title));
		activity.findViewById(R.id.userinfo_ll_fans).performClick();
		activity.findViewById(R.id.userinfo_ll_message).performClick();
		// With no profile loaded, clicks on fans and messages start no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void followTogglesAndRefreshShowsTheNewFansCount() throws Exception {
		signIn(1);
		UserInfoActivity activity = open(UserInfoActivity.class, 2);
		// The starting label is read rather than assumed, and the click must turn it into the
		// other of the two labels.
		String before = text(activity, R.id.userinfo_bt_follow);
		String fans = text(activity, R.id.userinfo_tv_fans);
		activity.findViewById(R.id.userinfo_bt_follow).performClick();
		StubServer.idleUntil(() -> !text(activity, R.id.userinfo_bt_follow).equals(before));
		assertEquals(before.equals("取消关注") ? "加关注" : "取消关注", text(activity, R.id.userinfo_bt_follow));
		activity.findViewById(R.id.userinfo_ib_refresh).performClick();
		// The refresh must show a fans count that differs from the one loaded first.
		StubServer.idleUntil(() -> !text(activity, R.id.userinfo_tv_fans).equals(fans));
	}

	@Test
	public void signedOutFollowAndGroupGoToLogin() throws Exception {
		UserInfoActivity activity = open(UserInfoActivity.class, 2);
		activity.findViewById(R.id.userinfo_bt_follow).performClick();
		// Signed out, both follow and the group row send the user to login and close the page.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.userinfo_tv_group).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ownPageShowsBadgesAndOpeningOneClearsIt() throws Exception {
		signIn(1);
		MainService.newFans = 2;
		MainService.newMessage = 1;
		MainService.newNotice = 3;
		UserInfoActivity activity = open(UserInfoActivity.class, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.userinfo_ib_more).getVisibility());
		assertEquals("2", text(activity, R.id.userinfo_tv_fans_new));
		assertEquals("1", text(activity, R.id.userinfo_tv_message_new));
		assertEquals("3", text(activity, R.id.userinfo_tv_notice_new));
		// The notice row shows notice_count 2 from USERS, while the badge shows the local counter
		// 3.
		assertEquals("通知（2）", text(activity, R.id.userinfo_tv_notice));

		activity.findViewById(R.id.userinfo_ll_fans).performClick();
		// Opening fans hides its badge and sets the shared counter to zero.
		assertEquals(View.GONE, activity.findViewById(R.id.userinfo_fl_fans_new).getVisibility());
		assertEquals(0, MainService.newFans);
		Intent fans = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("fans_list", fans.getStringExtra("action"));
		assertEquals(1L, fans.getLongExtra("uid", 0));
		activity.findViewById(R.id.userinfo_ll_message).performClick();
		assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.userinfo_ll_notice).performClick();
		assertEquals(NoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, activity.findViewById(R.id.userinfo_fl_notice_new).getVisibility());
		// Opening fans, messages and notices each sends a request to the server; the three log
		// checks can match in any order.
		StubServer.idleUntil(() -> StubServer.log().contains("uid=1&type=fans") && StubServer.log().contains("uid=1&type=leaveword")
				&& StubServer.log().contains("uid=1&type=notice"));

		activity.findViewById(R.id.userinfo_ib_more).performClick();
		assertEquals(UserInfoMoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.userinfo_tv_favorite).performClick();
		assertEquals(FavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void groupRowHandsTheUserOnAndAChosenUserIsLoaded() throws Exception {
		signIn(1);
		UserInfoActivity activity = open(UserInfoActivity.class, 2);
		activity.findViewById(R.id.userinfo_tv_group).performClick();
		Intent group = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserGroupActivity.class.getName(), group.getComponent().getClassName());
		// The group screen receives the viewed user through SendObjManager under the actID extra,
		// here user 2.
		assertEquals(2L, ((User) SendObjManager.getInstance().get(group.getIntExtra("actID", -1))).getId());

		chosenUserIsLoadedOverAReloadOfTheFriend(activity);
	}
}
