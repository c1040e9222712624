package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user on the current user's blacklist (status 1) or taken off it (status 0); myoapid is the owner of the list, id the server's row id.
 */
public class BlackListPerson {

	public long uid;
	public long myoapid;
	public int id;
	public int status;

	public void LoadFromJson(JSONObject obj) {
		try {
			uid = obj.getLong("uid");
			id = obj.getInt("id");
			status = obj.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
