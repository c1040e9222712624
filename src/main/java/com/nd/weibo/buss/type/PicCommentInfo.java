package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a photo: its id, author, time text and content.
 */
public class PicCommentInfo {

	public String cid = "";
	public long uid;
	public String nickname = "";
	public String dateline = "";
	public String content = "";

	public void LoadFromJson(JSONObject obj) {
		try {
			cid = obj.getString("cid");
			uid = obj.getLong("uid");
			nickname = obj.getString("nickname");
			dateline = obj.getString("dateline");
			content = obj.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
