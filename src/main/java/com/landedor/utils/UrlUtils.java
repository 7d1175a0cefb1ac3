/*
 * Builds every request URL on one base. api appends the module and action query parameters, and
 * the other methods add their own parameters with '&'. Values are concatenated as given, without
 * URL encoding.
 */
package com.landedor.utils;

import com.landedor.config.Urls;
import com.landedor.logic.MainService;

/**
 * 拼接各个接口的 URL
 */
public class UrlUtils {

	/**
	 * 接口地址：以 abaca_module 和 abaca_action 指定，后面可以接着加参数
	 */
	public static String api(String module, String action) {
		return Urls.Z_MOBILE_GEXING_COM + "?abaca_module=" + module + "&abaca_action=" + action;
	}

	public static String getUserInfo(long uid) {
		return api("user", "api_user_info") + "&uid=" + uid;
	}

	/**
	 * 已关注时取消关注，否则加关注
	 */
	public static String follow(boolean isFollowed, long uid) {
		return api("follow", isFollowed ? "api_del_follow" : "api_add_follow") + "&uid=" + uid;
	}

	/**
	 * 清空登录用户的未读数，type 为 fans、leaveword 或 notice
	 */
	public static String clearMessageCount(String type) {
		// Reads the logged-in user's id, so MainService.user must be set; for type notice and uid
		// 7 the tail is &uid=7&type=notice.
		return api("message", "api_clear_count") + "&uid=" + MainService.user.getId() + "&type=" + type;
	}

	/**
	 * 统计主题模式的切换
	 */
	public static String changeMode(String mode) {
		return api("stat", "api_change_mode") + "&mode=" + mode;
	}
}
