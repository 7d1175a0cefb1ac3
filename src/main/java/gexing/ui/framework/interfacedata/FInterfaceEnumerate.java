/*
 * Each constant holds a module and action pair, and toUrlString turns it into a request URL
 * through UrlUtils.api with no extra parameters.
 */
package gexing.ui.framework.interfacedata;

import com.landedor.utils.UrlUtils;

/**
 * 数据接口，各以 abaca_module 和 abaca_action 指定
 */
public enum FInterfaceEnumerate {
	// 确认收到推送通知
	NOTIFICATION_RECEIVE_CONFIRM("push", "api_receive_confirm");

	private String module;
	private String action;

	private FInterfaceEnumerate(String module, String action) {
		this.module = module;
		this.action = action;
	}

	public String toUrlString() {
		return UrlUtils.api(module, action);
	}
}
