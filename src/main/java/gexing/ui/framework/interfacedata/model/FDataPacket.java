/*
 * Holds the four parts of a server reply as strings, built directly or parsed by Factory.
 */
package gexing.ui.framework.interfacedata.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的数据包：{"result":..., "code":..., "message":..., "data":...}，code 为 E0000000 表示成功
 */
public class FDataPacket {

	private String jsonResult;
	private String jsonCode;
	private String jsonMessage;
	private String jsonData;

	public FDataPacket(String result, String code, String message, String data) {
		this.jsonResult = result;
		this.jsonCode = code;
		this.jsonMessage = message;
		this.jsonData = data;
	}

	/**
	 * 解析服务器的返回，不是数据包时返回 null
	 */
	public static FDataPacket Factory(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			// code is read with getString, so a JSON object without code throws and yields null,
			// while the other keys default to empty strings. A data value that is a JSON object
			// comes back as its text, which MainService parses again into a User.
			return new FDataPacket(jo.optString("result"), jo.getString("code"), jo.optString("message"),
					jo.optString("data"));
		} catch (JSONException e) {
			// Input that is not JSON at all also ends up here and returns null.
			return null;
		}
	}

	public String getJsonCode() {
		return jsonCode;
	}

	public String getJsonMessage() {
		return jsonMessage;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
