/*
 * Holds app-wide static state that the application and the screens fill in, and runs tasks.
 * newTask registers the task's URL with FInterfaceManager. On success the callback stores the
 * parsed result in the task and calls refresh on the screen whose actID the task carries. Timeouts
 * are ignored and errors are only logged, so in those cases the screen gets no refresh.
 */
package com.landedor.logic;

import android.content.Context;

import com.landedor.manager.ActivityManager;
import com.landedor.model.Task;
import com.landedor.model.User;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.DebugUtils;

import gexing.ui.framework.interfacedata.FInterfaceCallBack;
import gexing.ui.framework.interfacedata.FInterfaceManager;
import gexing.ui.framework.interfacedata.model.FDataPacket;
import gexing.ui.framework.interfacedata.model.FInterfaceDataError;

import org.json.JSONObject;

/**
 * 全局状态，以及任务的执行：请求任务的 URL，成功后把结果交给发起界面的 refresh
 */
public class MainService {

	/** 当前登录用户，未登录为 null */
	public static User user;
	/** 未读的粉丝、留言、通知数 */
	public static int newFans, newMessage, newNotice;

	/** 设备信息 */
	public static String manufacturer, model, release;
	public static int screenWidth, screenHight;

	/** 主题包的上下文，默认主题时为应用本身 */
	public static Context layoutContext;
	/** 主题下载：正在下载的主题、是否在下载、下载进度 */
	public static int downThemeId;
	public static boolean themeIsDownloading;
	public static int downloadResult, themeDownloadResult;

	public static boolean hasUser() {
		return user != null;
	}

	/**
	 * Each task gets its own anonymous callback, which keeps the task so the result can be
	 * attached to it.
	 */
	public static void newTask(final Task task) {
		FInterfaceManager.getInstance().RegistrationUrlTasks(task.getUrl(), new FInterfaceCallBack() {

			@Override
			public void RequestTimedOut(long requestsize) throws Exception {
			}

			@Override
			public void RequestSuccessful(FDataPacket pack) throws Exception {
				// task type 5: 用户信息
				if (task.getTaskType() == 5) {
					task.setData(new User(new JSONObject(pack.getJsonData())));
				} else {
					task.setData(pack);
				}
				BaseActivity activity = ActivityManager.getInstance().getActivity(task.getActID());
				// The screen may have been destroyed and unregistered before the reply arrives; in
				// that case the result is dropped.
				if (activity != null) {
					activity.refresh(task);
				}
			}

			@Override
			public void RequestError(FInterfaceDataError Error) throws Exception {
				DebugUtils.debug(Error.getInterfaceDataError());
			}
		});
	}
}
