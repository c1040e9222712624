/*
 * Holds one society member, filled from a server JSON object by LoadFromJson.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of a society; grade 1 for its manager, 0 for the others.
 */
public class MemberInfo implements BaseType {

	private static final long serialVersionUID = -2791012473651474630L;

	private long uid;
	private String nickname = "";
	private int grade;

	/**
	 * Keys are read in order; the first missing or mistyped one stops the read, so earlier fields
	 * take new values while later ones keep their old values, and the error is only printed.
	 */
	public void LoadFromJson(JSONObject obj) {
		try {
			uid = obj.getLong("uid");
			nickname = obj.getString("nickname");
			grade = obj.getInt("grade");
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

	public int getgrade() {
		return grade;
	}

	public void setgrade(int grade) {
		this.grade = grade;
	}
}
