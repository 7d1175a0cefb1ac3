/*
 * Builds an ACTION_VIEW intent that opens a local file as an Android package.
 * FLAG_ACTIVITY_NEW_TASK lets it be started from a context that is not an activity.
 */
package com.landedor.download;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OpenApk {

	/**
	 * 安装 apk 的 Intent
	 */
	public static Intent openFile(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		return intent;
	}
}
