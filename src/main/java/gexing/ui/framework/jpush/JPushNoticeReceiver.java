/*
 * Handles JPush broadcasts: when a notification arrives, it confirms receipt to the server with
 * its send number, and when the user taps one, it opens a screen chosen by the notification's
 * type. Both paths read the JSON string in the intent's JPush extra. The confirmation reply goes
 * to the shared task callback, which only writes debug output, and any other action is only
 * logged.
 */
package gexing.ui.framework.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.landedor.ui.single.LoginActivity;
import com.landedor.ui.single.MainActivity;
import com.landedor.ui.single.NewVersionActivity;
import com.landedor.utils.DebugUtils;

import gexing.ui.framework.download.FParameter;
import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceEnumerate;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushNoticeReceiver extends BroadcastReceiver {

	/**
	 * Values of gn_type in the tapped notification's extra JSON, matched by the switch in
	 * onReceive.
	 */
	public static final int NOTIFICATION_TUIJIAN = 0;
	public static final int NOTIFICATION_GUANZHU = 1;
	public static final int NOTIFICATION_CANYU = 2;
	public static final int NOTIFICATION_LIUYAN = 3;
	public static final int NOTIFICATION_GUANXIQUAN = 4;
	public static final int NOTIFICATION_NEWVERSION = 5;
	public static final int NOTIFICATION_NOTICE = 6; // 系统公告
	public static final int NOTIFICATION_CIRCLE = 7;
	public static final int NOTIFICATION_WEBVIEW = 8;
	public static final int NOTIFICATION_BROWSER = 9;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) { // 收到通知
			Bundle bundle = intent.getExtras();
			String extrajsonstr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Stays -1 if the extra is not valid JSON or lacks an integer gn_sendno, and then no
			// confirmation request is sent.
			int sendno = -1;
			try {
				JSONObject extrajo = new JSONObject(extrajsonstr);
				sendno = extrajo.getInt("gn_sendno");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 向服务器确认已收到通知
			if (sendno != -1)
				FInterfaceManager.getInstance().RegistrationInterfaceTasks(FInterfaceEnumerate
						.NOTIFICATION_RECEIVE_CONFIRM,
						task,
						new FParameter("sendno", Integer.toString(sendno)));

			DebugUtils.debug("receive:" + extrajsonstr);
		} else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) { // 点击推送栏通知
			Bundle bundle = intent.getExtras();
			String extrajsonstr = bundle.getString(JPushInterface.EXTRA_EXTRA);

			JSONObject extrajo = null;
			try {
				extrajo = new JSONObject(extrajsonstr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (extrajo != null) {
				// Stays -1 only if gn_type is missing or not an integer, which lands in default
				// and opens MainActivity; a gn_data failure after gn_type was read keeps the type.
				int jpush_type = -1;
				try {
					jpush_type = extrajo.getInt("gn_type");
					extrajo.getJSONObject("gn_data");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Intent i = new Intent();
				switch (jpush_type) {
				// For these types the tap starts no activity.
				case NOTIFICATION_TUIJIAN:
				case NOTIFICATION_GUANZHU:
				case NOTIFICATION_CANYU:
				case NOTIFICATION_LIUYAN:
				case NOTIFICATION_GUANXIQUAN:
				case NOTIFICATION_CIRCLE:
				case NOTIFICATION_WEBVIEW:
					break;

				case NOTIFICATION_NEWVERSION:
					DebugUtils.debug("type " + jpush_type);
					i.setClass(context, NewVersionActivity.class);
					i.putExtra("isfn", true);
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity; CLEAR_TOP removes activities above an existing instance.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
					break;

				case NOTIFICATION_NOTICE:
					DebugUtils.debug("type " + jpush_type);
					break;
					
				// A browser notification and any unknown type, including -1, open MainActivity.
				case NOTIFICATION_BROWSER:
				default:
					DebugUtils.debug("no type");
					i.setClass(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					break;
				}

			}

		} else {
			DebugUtils.debug("action:" + intent.getAction());
		}
	}

	/**
	 * Shared by every confirmation request; all three callbacks only write debug output, so a
	 * failed confirmation is not retried.
	 */
	FInterfaceCallBack task = new FInterfaceCallBack() {

		@Override
		public void RequestTimedOut(long requestsize) throws Exception {
			DebugUtils.debug("confirm notification time out");
		}

		@Override
		public void RequestSuccessful(FDataPacket pack) throws Exception {
			DebugUtils.debug("confirm notification success");
		}

		@Override
		public void RequestError(FInterfaceDataError Error) throws Exception {
			DebugUtils.debug("confirm notification error");
			DebugUtils.debug(Error.getInterfaceDataError());
		}
	};

	private void goToLogin(Context context) {
		Intent i = new Intent();
		i.setClass(context, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("isfn", true);
		context.startActivity(i);
	}

}
