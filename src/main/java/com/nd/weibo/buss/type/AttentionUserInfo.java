/*
 * Plain public-field record of a followed user, filled from a JSON object by LoadFromJson.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionUserInfo {

	public long uid = 0;
	public String username = "";
	public String nickname = "";
	public int gender = 0;
	public String face = "";
	public String province = "";
	public String city = "";
	public int topic_count = 0;
	public int fans_count = 0;
	public int follow_count = 0;
	public int validate = 0;
	public int id = 0;
	// 是否是机构用户id
	public int status = 0;
	public int issociety = 0;
	
	/**
	 * type is never read from JSON, so it keeps its default of 1.
	 */
	public int type = 1;
	public int following = 0;
	public int followed_by = 0;
	
	/**
	 * Read from the JSON key sinauid.
	 */
	public long sinaUid = 0;

	public void LoadFromJson(JSONObject obj) {
		// Keys are read in order with strict getters; the first missing or mistyped key throws, is
		// logged, and leaves the remaining fields at their prior values.
		try {
			uid = obj.getLong("uid");
			username = obj.getString("username");
			nickname = obj.getString("nickname");
			gender = obj.getInt("gender");
			face = obj.getString("face");
			province = obj.getString("province");
			city = obj.getString("city");
			topic_count = obj.getInt("topic_count");
			fans_count = obj.getInt("fans_count");

			follow_count = obj.getInt("follow_count");
			validate = obj.getInt("validate");
			id = obj.getInt("id");
			status = obj.getInt("status");//判断是否是机构用户id
			following = obj.getInt("following") ;
			followed_by = obj.getInt("followed_by");
			
			sinaUid = obj.getLong("sinauid");
			issociety = obj.getInt("issociety");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
