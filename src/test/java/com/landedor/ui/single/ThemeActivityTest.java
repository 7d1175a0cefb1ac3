/*
 * Tests the theme screen against the stub server, which serves a temporary folder holding two
 * placeholder theme apks while the night apk is absent. A theme counts as installed once a
 * PackageInfo for it is registered with the shadow package manager. The chosen theme is kept in
 * the "config" preferences as the keys theme and packagename, and download progress and the
 * current layout context live in MainService static fields. reset clears the download fields
 * before each test so one test's download state does not reach the next.
 */
package com.landedor.ui.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.landedor.StubServer;
import com.landedor.app.MyApplication;
import com.landedor.fenzu.ui.R;
import com.landedor.logic.MainService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

	private static final String NIGHT = "com.landedor.night.ui";
	private Application app;
	private SharedPreferences config;

	@BeforeClass
	public static void startServer() throws Exception {
		File folder = Files.createTempDirectory("stub").toFile();
		// The night apk is not on the server: its download fails.
		new File(folder, "download").mkdir();
		// The apks carry no content; only their byte counts matter, and the downloaded copy's
		// length is compared with 1694096 later.
		sized(new File(folder, "download/GexingSkinChristmas_v2.6.1.apk"), 1694096);
		sized(new File(folder, "download/GexingSkinNewYear_v2.6.1.apk"), 1811705);
		StubServer.start(folder);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	@Before
	public void reset() {
		MainService.downThemeId = 0;
		MainService.themeIsDownloading = false;
		MainService.themeDownloadResult = 0;
		app = RuntimeEnvironment.getApplication();
		// The screen writes its choice here, so tests read theme and packagename from these
		// preferences.
		config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static File sized(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// setLength makes a file of exactly size bytes without writing any data.
			f.setLength(size);
		}
		return file;
	}

	/**
	 * Installs a theme package as Android's installer would. A theme apk holds the app's resources
	 * under the same ids, so the app's own resource apk stands for its file.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.6.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The path is relative to the working directory, so these tests must run from the module
		// root to find the resource apk.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = new File("target/resources.ap_").getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static String text(ThemeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensMarkingTheThemeInUse() throws Exception {
		assertEquals("当前使用：默认主题", text(Robolectric.setupActivity(ThemeActivity.class), R.id.usertheme_tv_def));
		install(NIGHT);
		// Theme 1 is the night theme, as the later clicks that choose it store 1.
		config.edit().putInt("theme", 1).commit();
		ThemeActivity activity = Robolectric.setupActivity(ThemeActivity.class);
		assertEquals("当前使用：夜间模式", text(activity, R.id.usertheme_tv_night));
		assertEquals("默认主题", text(activity, R.id.usertheme_tv_def));
	}

	@Test
	public void installedThemeSwitchesAtOnceAndDefaultSwitchesBack() throws Exception {
		install(NIGHT);
		ThemeActivity activity = Robolectric.setupActivity(ThemeActivity.class);
		// Clicking the row of an installed theme applies it at once: it stores the index and
		// package and switches layoutContext to that package.
		activity.findViewById(R.id.usertheme_ll_night).performClick();
		assertEquals(1, config.getInt("theme", -1));
		assertEquals(NIGHT, config.getString("packagename", ""));
		assertEquals(NIGHT, MainService.layoutContext.getPackageName());
		assertEquals("当前使用：夜间模式", text(activity, R.id.usertheme_tv_night));
		assertEquals("主题切换成功", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.usertheme_ll_def).performClick();
		assertEquals(0, config.getInt("theme", -1));
		// Choosing the default theme sets layoutContext back to the application object itself,
		// checked by identity.
		assertSame(app, MainService.layoutContext);
		assertEquals("当前使用：默认主题", text(activity, R.id.usertheme_tv_def));
		// The analytics event is checked through the log lines recorded under the MobclickAgent
		// tag.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent settheme default")));
		// The server log writes each request followed by a line with its reply, so the request and
		// reply are matched together.
		StubServer.idleUntil(() -> StubServer.log().contains("abaca_action=api_change_mode&mode=theme_default\n  -> E0000000"));
	}

	@Test
	public void missingThemeIsDownloadedToTheSdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ThemeActivity activity = Robolectric.setupActivity(ThemeActivity.class);
		// The night apk is not served, so its download fails: the button goes back to its use
		// label and a failure toast shows.
		activity.findViewById(R.id.usertheme_bt_night).performClick();
		Button night = activity.findViewById(R.id.usertheme_bt_night);
		StubServer.idleUntil(() -> night.getText().toString().equals("使用夜间模式"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.usertheme_bt_christmas).performClick();
		Button button = activity.findViewById(R.id.usertheme_bt_christmas);
		StubServer.idleUntil(() -> button.getText().toString().equals("使用圣诞模式"));
		File apk = new File(Environment.getExternalStorageDirectory(), "gexing/download/GexingSkinChristmas_v2.6.1.apk");
		// The downloaded file must have the same byte count as the placeholder served for the
		// Christmas theme.
		assertEquals(1694096, apk.length());
		assertFalse(MainService.themeIsDownloading);
	}

	@Test
	public void runningDownloadShowsItsPercentage() throws Exception {
		// Fakes a night download at 40 percent; the button follows these fields with no further
		// call from the test, first showing 40% and then the use label once the result reaches
		// 100.
		MainService.downThemeId = 1;
		MainService.themeIsDownloading = true;
		MainService.themeDownloadResult = 40;
		ThemeActivity activity = Robolectric.setupActivity(ThemeActivity.class);
		Button button = activity.findViewById(R.id.usertheme_bt_night);
		StubServer.idleUntil(() -> button.getText().toString().equals("40%"));
		MainService.themeDownloadResult = 100;
		StubServer.idleUntil(() -> button.getText().toString().equals("使用夜间模式"));
	}

	@Test
	public void withoutSdCardNothingDownloads() throws Exception {
		// With the SD card removed, the click shows the unavailable toast and no download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ThemeActivity activity = Robolectric.setupActivity(ThemeActivity.class);
		activity.findViewById(R.id.usertheme_bt_night).performClick();
		assertEquals("您的手机sd卡不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(MainService.themeIsDownloading);
	}

	@Test
	public void downloadedThemeOpensTheInstallerAndIsAppliedOnceInstalled() throws Exception {
		// The apk is placed on the SD card beforehand, so the button offers to use the theme
		// instead of downloading it.
		File apk = sized(new File(Environment.getExternalStorageDirectory(), "gexing/download/GexingSkinNewYear_v2.6.1.apk"), 1811705);
		ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
		ThemeActivity activity = controller.get();
		assertEquals("使用新年模式", text(activity, R.id.usertheme_bt_newyear));
		activity.findViewById(R.id.usertheme_bt_newyear).performClick();
		// The installer is opened with ACTION_VIEW on the apk file and the Android package archive
		// MIME type.
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		install("com.landedor.newyear.ui");
		// The installed package is only noticed when the activity pauses and resumes, which then
		// records index 3 and marks the theme in use.
		controller.pause().resume();
		assertEquals(3, config.getInt("theme", -1));
		assertEquals("当前使用：新年模式", text(activity, R.id.usertheme_tv_newyear));
		((MyApplication) app).onCreate();
		assertEquals("com.landedor.newyear.ui", MainService.layoutContext.getPackageName());
	}

	@Test
	public void backGoesHomeOnlyWhenTheThemeChanged() throws Exception {
		ThemeActivity unchanged = Robolectric.setupActivity(ThemeActivity.class);
		// Back with no theme change just finishes the screen and starts nothing.
		unchanged.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(unchanged.isFinishing());
		assertNull(shadowOf(unchanged).getNextStartedActivity());

		install(NIGHT);
		// The FAQ screen stays open here to show that, after a change, back closes other open
		// activities as well as starting MainActivity.
		FAQActivity other = Robolectric.setupActivity(FAQActivity.class);
		ThemeActivity changed = Robolectric.setupActivity(ThemeActivity.class);
		changed.findViewById(R.id.usertheme_ll_night).performClick();
		changed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(changed).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
		assertTrue(changed.isFinishing());
	}

	@Test
	public void appStartRestoresTheSavedTheme() throws Exception {
		install(NIGHT);
		config.edit().putInt("theme", 1).putString("packagename", NIGHT).commit();
		((MyApplication) app).onCreate();
		assertEquals(NIGHT, MainService.layoutContext.getPackageName());
		config.edit().putInt("theme", 0).commit();
		((MyApplication) app).onCreate();
		// With theme 0 stored, app start keeps the application itself as layoutContext.
		assertSame(app, MainService.layoutContext);
	}
}
