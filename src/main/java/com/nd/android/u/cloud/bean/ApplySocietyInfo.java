/*
 * Holds one request to join a society, filled from a server JSON object by LoadFromJson and then
 * read or changed through plain getters and setters that do no checks or conversion.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 加入社团的一个申请.
 */
public class ApplySocietyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long applyid;
	private long gid;
	private long uid; // 申请人
	private int state; // 0 待处理 1 同意 2 拒绝
	private String msg;

	public void LoadFromJson(JSONObject json) {
		// A null object returns at once and leaves every field as it was, so a new instance keeps
		// ids of 0, state 0 and a null msg.
		if (json == null) return;
		applyid = JSONObjecthelper.getLong(json, "applyid");
		gid = JSONObjecthelper.getLong(json, "gid");
		uid = JSONObjecthelper.getLong(json, "uid");
		state = JSONObjecthelper.getInt(json, "state");
		msg = JSONObjecthelper.getString(json, "msg");
	}

	public long getApplyid() {
		return applyid;
	}

	public void setApplyid(long applyid) {
		this.applyid = applyid;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
