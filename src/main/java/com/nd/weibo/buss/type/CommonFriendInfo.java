package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend of the user's friends; data is the number of friends they share.
 */
public class CommonFriendInfo {

	public long uid;
	public String nickName = "";
	public int data;

	public void LoadFromJson(JSONObject obj) {
		try {
			uid = obj.getLong("uid");
			nickName = obj.getString("nickname");
			data = obj.getInt("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
