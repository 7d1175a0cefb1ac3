/*
 * Checks that the FAQ screen shows both images and closes from its back control, and that every
 * activity declared in the app manifest can be created and set up without throwing.
 */
package com.landedor.ui.single;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.landedor.fenzu.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

	@Test
	public void showsBothImagesAndBackCloses() {
		FAQActivity activity = Robolectric.setupActivity(FAQActivity.class);
		assertNotNull(activity.findViewById(R.id.faq_iv_image1).getBackground());
		assertNotNull(activity.findViewById(R.id.faq_iv_image2).getBackground());
		activity.findViewById(R.id.userinfo_more_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyActivityInTheManifestOpens() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// A floor of 16 keeps the loop from passing with an empty or cut-down activity list.
		assertTrue(activities.length >= 16);
		for (ActivityInfo info : activities) {
			// asSubclass throws ClassCastException if a manifest entry is not an Activity; the
			// assertion message below names the entry that failed.
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class))
					.setup().get();
			assertNotNull(info.name, activity.getWindow().getDecorView());
		}
	}
}
