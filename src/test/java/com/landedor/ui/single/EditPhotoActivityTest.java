/*
 * Drives the photo editor on a small synthetic photo that is handed over through SendObjManager
 * under key 777. open builds the photo and the activity, shown reads the bitmap in the main
 * ImageView, and click presses a control and idles the main looper until that ImageView holds a
 * different Bitmap object, so filters that finish later are waited for. The tests cover quarter
 * turns, the filter gallery, each of the ten filters in gallery order, step back, reset and
 * show-original, the result on OK and on cancel, and closing when the working copy cannot be
 * written.
 */
package com.landedor.ui.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.landedor.StubServer;
import com.landedor.fenzu.ui.R;
import com.landedor.manager.SendObjManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

	/**
	 * GRAY is a mid grey of 100 per channel, so filter results can be checked against known
	 * channel values with near.
	 */
	private static final int RED = Color.RED, GRAY = Color.rgb(100, 100, 100), BLUE = Color.BLUE;

	/** A 40x30 photo: red, grey and blue columns on 16-pixel boundaries, as JPEG keeps them flat. */
	private static EditPhotoActivity open() {
		// 40 wide by 30 high, so a quarter turn gives 30 by 40, which is how the rotation test
		// tells a turn happened.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				// Columns 0 to 15 are red, 16 to 31 grey and 32 to 39 blue; every row is the same,
				// so the tests sample row 15 only.
				photo.setPixel(x, y, x < 16 ? RED : x < 32 ? GRAY : BLUE);
			}
		}
		// The key put here must match the actID extra on the next line.
		SendObjManager.getInstance().add(777, photo);
		// setup() runs the activity through create, start and resume, so its views exist when this
		// returns.
		return Robolectric.buildActivity(EditPhotoActivity.class, new Intent().putExtra("actID", 777)).setup().get();
	}

	private static Bitmap shown(Activity activity) {
		// Casts assume the image view always holds a BitmapDrawable; any other drawable makes the
		// helpers throw ClassCastException.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_photo_iv_image)).getDrawable()).getBitmap();
	}

	/**
	 * The wait compares by identity: it ends only when shown returns a different Bitmap instance,
	 * so a control that leaves the same bitmap in place makes idleUntil fail with "timed out"
	 * after about ten seconds (500 rounds of 20 ms). Controls that change the image at once, or
	 * not at all, are pressed with plain performClick instead.
	 */
	private static Bitmap click(Activity activity, int id) throws Exception {
		Bitmap before = shown(activity);
		activity.findViewById(id).performClick();
		StubServer.idleUntil(() -> shown(activity) != before);
		return shown(activity);
	}

	private static boolean near(int color, int r, int g, int b) {
		// Each channel may differ by at most 11; for a target of 100, a value of 111 passes and
		// 112 fails.
		return Math.abs(Color.red(color) - r) < 12 && Math.abs(Color.green(color) - g) < 12 && Math.abs(Color.blue(color) - b) < 12;
	}

	private static File tempCopy(EditPhotoActivity activity) throws Exception {
		// The private field savedPhoto is read by reflection, so renaming it makes these tests
		// throw NoSuchFieldException.
		java.lang.reflect.Field field = EditPhotoActivity.class.getDeclaredField("savedPhoto");
		field.setAccessible(true);
		return (File) field.get(activity);
	}

	@Test
	public void rotateTurnsThePhotoAndFiltersKeepTheTurn() throws Exception {
		EditPhotoActivity activity = open();
		// Turning right takes effect at once, so the size is checked straight after the click with
		// no wait.
		activity.findViewById(R.id.edit_photo_iv_turnright).performClick();
		assertEquals(30, shown(activity).getWidth());
		assertEquals(40, shown(activity).getHeight());
		// The filter result keeps the turned 30-pixel width, so filters work on the rotated image
		// rather than the photo as opened.
		Bitmap filtered = click(activity, R.id.edit_photo_rl_next);
		assertEquals(30, filtered.getWidth());
		activity.findViewById(R.id.edit_photo_iv_turnleft).performClick();
		assertEquals(40, shown(activity).getWidth());
	}

	@Test
	public void galleryListsTheFiltersAndAClickAppliesOneBehindTheWaitDialog() throws Exception {
		EditPhotoActivity activity = open();
		Gallery gallery = activity.findViewById(R.id.edit_photo_filter_list);
		// Ten filters, so position 9 is the last one, the mirror filter.
		assertEquals(10, gallery.getAdapter().getCount());
		View item = gallery.getAdapter().getView(9, null, gallery);
		assertEquals("镜面", ((TextView) item.findViewById(R.id.filter_item_text)).getText().toString());
		assertTrue(((ImageView) item.findViewById(R.id.filter_item_preview)).getDrawable() != null);

		int position = gallery.getFirstVisiblePosition();
		Bitmap before = shown(activity);
		// The wait dialog shows synchronously with the click and is gone once the new bitmap is in
		// place; the arrow then marks the clicked item.
		gallery.performItemClick(gallery.getChildAt(0), position, position);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		StubServer.idleUntil(() -> shown(activity) != before);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.VISIBLE, gallery.getChildAt(0).findViewById(R.id.filter_item_arrow).getVisibility());
	}

	@Test
	public void nextStepsThroughTheTenFiltersEachDoingItsWork() throws Exception {
		// Each press of next moves to the following filter, so the blocks below must stay in
		// gallery order; inserting a filter shifts every later check.
		EditPhotoActivity activity = open();
		// 彩虹: the flat grey area takes different colours along its width
		Bitmap b = click(activity, R.id.edit_photo_rl_next);
		// Columns 17 and 30 are both in the grey band and started identical, so any difference
		// comes from the filter varying along the width.
		assertTrue(b.getPixel(17, 15) != b.getPixel(30, 15));
		// 黑白: sepia, red over green over blue
		b = click(activity, R.id.edit_photo_rl_next);
		for (int x = 0; x < 40; x += 3) {
			int c = b.getPixel(x, 15);
			assertTrue(Color.red(c) >= Color.green(c) && Color.green(c) >= Color.blue(c));
		}
		// 柔化: white corners, untouched centre
		b = click(activity, R.id.edit_photo_rl_next);
		assertEquals(Color.WHITE, b.getPixel(0, 0));
		assertTrue(near(b.getPixel(20, 15), 100, 100, 100));
		// 版画: black and white only
		b = click(activity, R.id.edit_photo_rl_next);
		// Every pixel of row 15 must be exactly black or exactly white, not merely close.
		for (int x = 0; x < 40; x++) {
			int c = b.getPixel(x, 15);
			assertTrue(c == Color.BLACK || c == Color.WHITE);
		}
		// 多重曝光: red at x=12 blends with the grey 6 and 12 pixels on
		b = click(activity, R.id.edit_photo_rl_next);
		// The expected values are the mean of red and the two grey pixels: (255+100+100)/3 ≈ 152
		// and (0+100+100)/3 ≈ 67.
		assertTrue(near(b.getPixel(12, 15), 152, 67, 67));
		// 淡雅LOMO: warmer centre, darker corners
		b = click(activity, R.id.edit_photo_rl_next);
		assertTrue(Color.red(b.getPixel(20, 15)) > Color.blue(b.getPixel(20, 15)));
		// Both points lie in the blue band and started identical, so the lower blue at the corner
		// comes from position alone.
		assertTrue(Color.blue(b.getPixel(39, 29)) < Color.blue(b.getPixel(36, 15)));
		// 色彩分离(2): every channel 0 or 255
		b = click(activity, R.id.edit_photo_rl_next);
		for (int x = 0; x < 40; x++) {
			int c = b.getPixel(x, 15);
			for (int v : new int[] { Color.red(c), Color.green(c), Color.blue(c) }) {
				assertTrue(v == 0 || v == 255);
			}
		}
		// 素描: flat areas light, the borders between them dark
		b = click(activity, R.id.edit_photo_rl_next);
		// Column 8 lies inside the red band and column 24 inside the grey band, so both are flat
		// areas away from any border.
		assertTrue(Color.red(b.getPixel(8, 15)) > 240 && Color.red(b.getPixel(24, 15)) > 240);
		int left = 255, right = 255;
		// Scans columns 14 to 17 around the red/grey border at 16 and, shifted by 16, columns 30
		// to 33 around the grey/blue border at 32, keeping the darkest red value of each.
		for (int x = 14; x < 18; x++) {
			left = Math.min(left, Color.red(b.getPixel(x, 15)));
			right = Math.min(right, Color.red(b.getPixel(x + 16, 15)));
		}
		assertTrue(left < 200 && right < 100);
		// 朦胧: the grey brightened by the glow, and red blurred into it 10 pixels on
		b = click(activity, R.id.edit_photo_rl_next);
		// The grey band started at 100 per channel, so a green above 102 shows it was brightened.
		assertTrue(Color.green(b.getPixel(24, 15)) > 102);
		assertTrue(Color.red(b.getPixel(20, 15)) > Color.green(b.getPixel(20, 15)) + 10);
		// 镜面: the bottom half mirrors the top
		b = click(activity, R.id.edit_photo_rl_next);
		// Row y is compared with row 29 - y, so row 0 pairs with 29 and row 14 with 15.
		for (int y = 0; y < 15; y++) {
			assertEquals(b.getPixel(5, y), b.getPixel(5, 29 - y));
		}
	}

	@Test
	public void previousResetToggleAndShowOriginal() throws Exception {
		EditPhotoActivity activity = open();
		click(activity, R.id.edit_photo_rl_next);
		// Previous after one next returns to the unfiltered image, so the grey centre is back near
		// 100.
		Bitmap unfiltered = click(activity, R.id.edit_photo_rl_previous);
		assertTrue(near(unfiltered.getPixel(20, 15), 100, 100, 100));
		Bitmap threshold = click(activity, R.id.edit_photo_rl_next);

		View original = activity.findViewById(R.id.edit_photo_iv_show_original);
		// Pressing show-original displays the unfiltered photo; lifting puts back the very same
		// filtered Bitmap object, checked with assertSame.
		shadowOf(original).getOnTouchListener().onTouch(original, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(near(shown(activity).getPixel(20, 15), 100, 100, 100));
		shadowOf(original).getOnTouchListener().onTouch(original, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertSame(threshold, shown(activity));

		activity.findViewById(R.id.edit_photo_iv_edit).performClick();
		// The edit button hides the filter list; while it is hidden next changes nothing, so plain
		// performClick is used because click would time out.
		assertEquals(View.GONE, activity.findViewById(R.id.edit_photo_ll_filterlist).getVisibility());
		activity.findViewById(R.id.edit_photo_rl_next).performClick();
		assertSame(threshold, shown(activity));
		activity.findViewById(R.id.edit_photo_iv_edit).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_photo_ll_filterlist).getVisibility());

		activity.findViewById(R.id.edit_photo_iv_turnright).performClick();
		// Reset after a turn restores both the original 40-pixel width and the unfiltered colours.
		Bitmap reset = click(activity, R.id.edit_photo_iv_original_image);
		assertEquals(40, reset.getWidth());
		assertTrue(near(reset.getPixel(20, 15), 100, 100, 100));
	}

	@Test
	public void okHandsBackTheEditedBitmapAndCancelJustCloses() throws Exception {
		EditPhotoActivity activity = open();
		// The working copy exists as soon as the editor opens, and both OK and cancel remove it.
		assertTrue(tempCopy(activity).exists());
		activity.findViewById(R.id.edit_photo_iv_turnright).performClick();
		activity.findViewById(R.id.edit_photo_bt_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		int key = shadowOf(activity).getResultIntent().getIntExtra("actID", -1);
		// The returned actID points at the exact bitmap on screen, turned by the earlier click.
		assertSame(shown(activity), SendObjManager.getInstance().get(key));
		assertEquals(activity.actID, key);
		assertTrue(activity.isFinishing());
		assertFalse(tempCopy(activity).exists());

		EditPhotoActivity cancelled = open();
		cancelled.findViewById(R.id.edit_photo_bt_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertFalse(tempCopy(cancelled).exists());
	}

	@Test
	public void photoThatCantBeSavedClosesTheEditor() throws Exception {
		java.lang.reflect.Field field = EditPhotoActivity.class.getDeclaredField("PHOTO_DIR");
		field.setAccessible(true);
		// PHOTO_DIR is static, so it is read with a null target.
		File inTheWay = new File((File) field.get(null), "edit_temp_photo.jpg");
		inTheWay.delete();
		// A directory at the working copy's path makes the copy impossible to write; the delete
		// before clears any file left there, and the finally block removes the directory so later
		// tests can write the copy again.
		inTheWay.mkdirs();
		try {
			EditPhotoActivity activity = open();
			assertTrue(activity.isFinishing());
			assertEquals("您的手机sd卡不可用", ShadowToast.getTextOfLatestToast());
		} finally {
			inTheWay.delete();
		}
	}
}
