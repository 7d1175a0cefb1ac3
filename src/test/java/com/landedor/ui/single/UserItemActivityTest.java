/*
 * Robolectric tests of UserItemActivity, run against one StubServer per class. Each test starts
 * signed out, may sign in through the UserInfoActivityTest helpers, and opens the page for a user
 * id. Where the favourite count arrives later, the test polls the label until it shows the
 * expected text. It then taps views and checks which activity each tap starts, reading the intent
 * with getNextStartedActivity.
 */
package com.landedor.ui.single;

import static com.landedor.ui.single.UserInfoActivityTest.open;
import static com.landedor.ui.single.UserInfoActivityTest.signIn;
import static com.landedor.ui.single.UserInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.landedor.StubServer;
import com.landedor.fenzu.ui.R;
import com.landedor.logic.MainService;
import com.landedor.manager.SendObjManager;
import com.landedor.model.User;
import com.landedor.ui.favorite.GroupFavriteActivity;
import com.landedor.ui.useritem.UserGroupActivity;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserItemActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The server runs once for the whole class on a new, empty temporary directory, so every
		// test talks to the same instance.
		StubServer.start(Files.createTempDirectory("stub").toFile());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	@Before
	public void signOut() {
		// Clearing the static user before each test stops one test's sign-in from leaking into the
		// next, so tests that never call signIn run signed out.
		MainService.user = null;
	}

	@Test
	public void ownPageCountsFavouritesFromTheServerAndOpensThem() throws Exception {
		signIn(1);
		UserItemActivity activity = open(UserItemActivity.class, 1);
		// The count comes back from the server after the page opens, so the label is polled until
		// it reads exactly "收藏 5", not checked once.
		StubServer.idleUntil(() -> text(activity, R.id.userinfo_tv_favorite).equals("收藏 5"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.userinfo_bt_edit).getVisibility());
		activity.findViewById(R.id.userinfo_bt_edit).performClick();
		// getNextStartedActivity removes the intent it returns, so the favourites click below is
		// checked against its own intent only.
		assertEquals(InfoSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.userinfo_tv_favorite).performClick();
		Intent favourites = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupFavriteActivity.class.getName(), favourites.getComponent().getClassName());
		assertEquals("fenzu", favourites.getStringExtra("type"));
	}

	@Test
	public void ownPageDerivesTheCountWhenTheReplyHasNone() throws Exception {
		signIn(4);
		UserItemActivity noData = open(UserItemActivity.class, 4);
		// Each open makes a separate activity, and the second signIn replaces the first user
		// before user 3's page opens.
		StubServer.idleUntil(() -> text(noData, R.id.userinfo_tv_favorite).equals("收藏 15"));
		signIn(3);
		UserItemActivity noFenzu = open(UserItemActivity.class, 3);
		StubServer.idleUntil(() -> text(noFenzu, R.id.userinfo_tv_favorite).equals("收藏 6"));
	}

	@Test
	public void othersPageShowsTimesCollectedAndRowsOpenTheGroups() throws Exception {
		UserItemActivity activity = open(UserItemActivity.class, 2);
		// Unlike the signed-in cases there is no polling here, so the label must already hold this
		// text when open returns.
		assertEquals("被收藏 9", text(activity, R.id.userinfo_tv_favorite));
		assertEquals("Lily 的主页", text(activity, R.id.userinfo_tv_title));
		assertEquals(View.GONE, activity.findViewById(R.id.userinfo_bt_edit).getVisibility());
		for (int row : new int[] { R.id.userinfo_tv_qianming, R.id.userinfo_ll_wangming }) {
			activity.findViewById(row).performClick();
			Intent group = shadowOf(activity).getNextStartedActivity();
			assertEquals(UserGroupActivity.class.getName(), group.getComponent().getClassName());
			// The intent carries only an int key, actID, which SendObjManager resolves to the User
			// passed along, and that must be user 2.
			assertEquals(2L, ((User) SendObjManager.getInstance().get(group.getIntExtra("actID", -1))).getId());
		}
	}

	@Test
	public void chosenUserIsLoadedOverAReloadOfTheFriend() throws Exception {
		signIn(1);
		// The shared assertion from UserInfoActivityTest is run on this activity, viewing user 2
		// while signed in as user 1.
		UserInfoActivityTest.chosenUserIsLoadedOverAReloadOfTheFriend(open(UserItemActivity.class, 2));
	}

	@Test
	public void rowsTappedBeforeTheProfileLoadsDoNothing() throws Exception {
		// The activity is built directly with a long uid extra and never idled, so the rows are
		// tapped before any profile has loaded.
		UserItemActivity activity = Robolectric.buildActivity(UserItemActivity.class, new Intent().putExtra("uid", 99L)).setup().get();
		for (int row : new int[] { R.id.userinfo_ll_fans, R.id.userinfo_ll_message, R.id.userinfo_ll_wangming }) {
			activity.findViewById(row).performClick();
		}
		// Null means none of the three taps started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
