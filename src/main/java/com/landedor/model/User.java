/*
 * Copies a user's profile from a server JSON object, field by field, in the constructor;
 * MainService builds one from the data of a type 5 task reply. Fields only change after
 * construction through the two setters, for the follow state and the verify value. All other
 * members are plain getters.
 */
package com.landedor.model;

import org.json.JSONObject;

/**
 * 用户资料，字段名与服务器 JSON 的键相同
 */
public class User {

	private long id;
	private String nickname, avatar, position, declaration;
	private boolean is_followed;
	/**
	 * Every count is an int read with optInt, so a key the server omits, or a value it cannot
	 * convert, leaves that count at 0.
	 */
	private int verify, gender, follow_count, fans_count,
			message_count, bei_favorite_count, egg_count, collection_count,
			bei_collection_count, shaitu_count, zipai_count, bizhi_count,
			riji_count, touxiang_count, qianming_count, wangming_count,
			fenzu_count, notice_count, bizhi_collection_count, qianming_collection_count,
			riji_collection_count, shaitu_collection_count, wangming_collection_count, single_touxiang_collection_count,
			zipai_collection_count, touxiang_collection_count;

	/**
	 * Every field is read with an opt getter, so a missing key never throws: numbers default to 0,
	 * booleans to false and strings to an empty string.
	 */
	public User(JSONObject jo) {
		// id is a long, so ids beyond the int range are kept whole.
		id = jo.optLong("id");
		// A missing key gives false, so an unknown follow state shows as not followed.
		is_followed = jo.optBoolean("is_followed");
		nickname = jo.optString("nickname");
		avatar = jo.optString("avatar");
		position = jo.optString("position");
		declaration = jo.optString("declaration");
		// verify and gender are kept as the codes the server sends; only gender is turned into
		// text, in getGenderString.
		verify = jo.optInt("verify");
		gender = jo.optInt("gender");
		follow_count = jo.optInt("follow_count");
		fans_count = jo.optInt("fans_count");
		message_count = jo.optInt("message_count");
		bei_favorite_count = jo.optInt("bei_favorite_count");
		egg_count = jo.optInt("egg_count");
		collection_count = jo.optInt("collection_count");
		bei_collection_count = jo.optInt("bei_collection_count");
		shaitu_count = jo.optInt("shaitu_count");
		zipai_count = jo.optInt("zipai_count");
		bizhi_count = jo.optInt("bizhi_count");
		riji_count = jo.optInt("riji_count");
		touxiang_count = jo.optInt("touxiang_count");
		qianming_count = jo.optInt("qianming_count");
		wangming_count = jo.optInt("wangming_count");
		fenzu_count = jo.optInt("fenzu_count");
		notice_count = jo.optInt("notice_count");
		bizhi_collection_count = jo.optInt("bizhi_collection_count");
		qianming_collection_count = jo.optInt("qianming_collection_count");
		riji_collection_count = jo.optInt("riji_collection_count");
		shaitu_collection_count = jo.optInt("shaitu_collection_count");
		wangming_collection_count = jo.optInt("wangming_collection_count");
		single_touxiang_collection_count = jo.optInt("single_touxiang_collection_count");
		zipai_collection_count = jo.optInt("zipai_collection_count");
		touxiang_collection_count = jo.optInt("touxiang_collection_count");
	}

	/**
	 * 性别：1 男，2 女，其他为保密
	 */
	public String getGenderString() {
		// For example, gender 1 gives 男 and 2 gives 女. 0 or any other value, including a key that
		// was missing from the JSON, gives 保密.
		switch (gender) {
		case 1:
			return "男";
		case 2:
			return "女";
		default:
			return "保密";
		}
	}

	public long getId() {
		return id;
	}

	public boolean isIs_followed() {
		return is_followed;
	}

	/**
	 * Only this object changes; nothing here is sent to the server, so the value holds until the
	 * User is rebuilt from a new reply.
	 */
	public void setIs_followed(boolean is_followed) {
		this.is_followed = is_followed;
	}

	/**
	 * Like setIs_followed, this changes only the local copy; getVerify returns the new value from
	 * then on.
	 */
	public void setVerify(int verify) {
		this.verify = verify;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPosition() {
		return position;
	}

	public String getDeclaration() {
		return declaration;
	}

	public int getVerify() {
		return verify;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public int getFans_count() {
		return fans_count;
	}

	public int getMessage_count() {
		return message_count;
	}

	public int getBei_favorite_count() {
		return bei_favorite_count;
	}

	public int getEgg_count() {
		return egg_count;
	}

	public int getCollection_count() {
		return collection_count;
	}

	public int getBei_collection_count() {
		return bei_collection_count;
	}

	public int getShaitu_count() {
		return shaitu_count;
	}

	public int getZipai_count() {
		return zipai_count;
	}

	public int getBizhi_count() {
		return bizhi_count;
	}

	public int getRiji_count() {
		return riji_count;
	}

	public int getTouxiang_count() {
		return touxiang_count;
	}

	public int getQianming_count() {
		return qianming_count;
	}

	public int getWangming_count() {
		return wangming_count;
	}

	public int getFenzu_count() {
		return fenzu_count;
	}

	public int getNotice_count() {
		return notice_count;
	}

	public int getBizhi_collection_count() {
		return bizhi_collection_count;
	}

	public int getQianming_collection_count() {
		return qianming_collection_count;
	}

	public int getRiji_collection_count() {
		return riji_collection_count;
	}

	public int getShaitu_collection_count() {
		return shaitu_collection_count;
	}

	public int getWangming_collection_count() {
		return wangming_collection_count;
	}

	public int getSingle_touxiang_collection_count() {
		return single_touxiang_collection_count;
	}

	public int getZipai_collection_count() {
		return zipai_collection_count;
	}

	public int getTouxiang_collection_count() {
		return touxiang_collection_count;
	}
}
