/*
 * Carries the code, message and raw reply of a failed request. getInterfaceDataError joins them
 * with spaces for logging, and null parts print as null.
 */
package gexing.ui.framework.interfacedata.model;

/**
 * 接口请求的错误：错误码、说明和服务器的原始返回
 */
public class FInterfaceDataError {

	private String code;
	private String message;
	private String data;

	public FInterfaceDataError(String code, String message, String data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public String getInterfaceDataError() {
		return code + " " + message + " " + data;
	}
}
