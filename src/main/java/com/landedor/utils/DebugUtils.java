/*
 * Writes debug messages to logcat under the tag gexing.
 */
package com.landedor.utils;

import android.util.Log;

public class DebugUtils {

	public static final String TAG = "gexing";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
