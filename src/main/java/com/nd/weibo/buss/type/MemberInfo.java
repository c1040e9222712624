package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of a society.
 */
public class MemberInfo implements BaseType {

	private static final long serialVersionUID = -2791012473651474630L;

	private long uid;
	private String nickname = "";

	public void LoadFromJson(JSONObject obj) {
		try {
			uid = obj.getLong("uid");
			nickname = obj.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getuid() {
		return uid;
	}

	public void setuid(long uid) {
		this.uid = uid;
	}

	public String getnickname() {
		return nickname;
	}

	public void setnickname(String nickname) {
		this.nickname = nickname;
	}
}
