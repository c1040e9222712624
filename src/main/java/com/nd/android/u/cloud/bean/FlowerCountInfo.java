/*
 * Carries one entry of a flower ranking, a user id, a name and a received count, read from a JSON
 * object by LoadFromJson and exposed through plain accessors.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 送花排行中的一项.
 */
public class FlowerCountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid;
	private String username;
	private int count; // 收到的花数

	public void LoadFromJson(JSONObject json) {
		// Loading is a separate call, so a new instance holds uid 0, count 0 and a null username
		// until this method runs.
		uid = JSONObjecthelper.getLong(json, "uid");
		username = JSONObjecthelper.getString(json, "username");
		count = JSONObjecthelper.getInt(json, "count");
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
