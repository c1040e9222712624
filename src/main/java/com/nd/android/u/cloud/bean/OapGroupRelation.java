/*
 * Holds one group member row, filled from a server member JSON object by initValueByJSON, with the
 * group id supplied by the caller.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 群成员 (uu_grouprelation 的一行).
 */
public class OapGroupRelation implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid; // 当前登录用户
	private long fid; // 成员ID
	private long gid;
	private long updatetime;
	private String nickname; // 群名片
	private int grade; // 1 普通成员 2 管理员 3 群主
	/**
	 * sex is kept as the raw int from JSON; its codes are not interpreted here.
	 */
	private int sex;

	/** A member object of the OAP group server. */
	public void initValueByJSON(JSONObject json, long gid) {
		// gid comes from the argument, because the member JSON is read without a gid key.
		this.gid = gid;
		// The JSON key uid holds the member's id and goes into fid. The uid field is left as it
		// was, for the caller to set through setUid.
		fid = JSONObjecthelper.getLong(json, "uid");
		nickname = JSONObjecthelper.getString(json, "nickname");
		grade = JSONObjecthelper.getInt(json, "grade");
		sex = JSONObjecthelper.getInt(json, "sex");
		updatetime = JSONObjecthelper.getLong(json, "updatetime");
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
