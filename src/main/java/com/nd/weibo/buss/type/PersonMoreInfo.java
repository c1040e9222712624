package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the current user has to do with another user: whether each follows the other and the flowers sent to them.
 */
public class PersonMoreInfo {

	public long uid;
	public int following;
	public int followed_by;
	public int flowers;

	public void LoadFromJson(JSONObject obj) {
		try {
			uid = obj.getLong("uid");
			following = obj.getInt("following");
			followed_by = obj.getInt("followed_by");
			flowers = obj.getInt("flowers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
