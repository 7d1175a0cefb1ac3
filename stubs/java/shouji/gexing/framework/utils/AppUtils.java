/*
 * Stand-in for the maker's shared utility library, which is not served: only the user-agent
 * string, made from the name given and the app's package and version.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtils {

	public static String getUAStr(Context context, String name) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name + "/" + version + " (" + context.getPackageName() + "; Android " + Build.VERSION.RELEASE + ")";
	}
}
