/*
 * Stand-in for the JPush push SDK, which is not served here: only the broadcast actions and the
 * extra key that the app's receiver reads, with the SDK's own strings. No push ever arrives
 * through it; tests broadcast these actions themselves.
 */
package cn.jpush.android.api;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
