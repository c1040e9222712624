/*
 * Holds a recommended user's uid and nickname, read from server JSON.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user the server recommends following.
 */
public class RecommendPersonInfo {

	public long uid;
	public String nickname = "";

	public void LoadFromJson(JSONObject obj) {
		try {
			// A missing uid stops the read, and nickname keeps its old value.
			uid = obj.getLong("uid");
			nickname = obj.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
