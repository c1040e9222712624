package com.nd.weibo.buss.type;

import org.json.JSONObject;

/**
 * A user's profile details on the micro-blog server (the "third info"): contact permission
 * (0 none, 1 friends, 2 everyone), home place, birthday, gender, phone, e-mail and signature. The
 * JSON it was loaded from is kept, for callers that cache the whole user record.
 */
public class PersonThirdInfo {
	private JSONObject json = new JSONObject();

	public void LoadFromJson(JSONObject obj) {
		json = obj;
	}

	public JSONObject getJsonObject() {
		return json;
	}

	public String getUserName() {
		return json.optString("username");
	}

	public int getContackOpen() {
		return json.optInt("contact_open");
	}

	public String getProvince() {
		return json.optString("home_province");
	}

	public String getCity() {
		return json.optString("home_city");
	}

	public String getBirthDay() {
		return json.optString("bday");
	}

	public int getGender() {
		return json.optInt("gender");
	}

	public String getMobilephone() {
		return json.optString("mobilephone");
	}

	public String getEmail() {
		return json.optString("email");
	}

	public String getSignature() {
		return json.optString("signature");
	}
}
