/*
 * Holds one department row, built either empty for setters or from a server JSON object read key
 * by key. Values pass through unchanged, and nothing here checks unitid, parentid or gid against
 * other rows.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 部门 (uu_depart 的一行).
 */
public class OapDepart implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * uid is the one field the JSON constructor leaves unset, so it stays 0 until setUid is
	 * called.
	 */
	private long uid;
	private int deptid;
	private int unitid;
	private int parentid;
	private String deptname;
	private String shortname;
	/**
	 * manager_uid is a long and manager_username a String, both taken from the same JSON object,
	 * so they agree only as far as the server's values do.
	 */
	private long manager_uid;
	private String manager_username;
	/**
	 * seq is stored as given; this class does no sorting with it.
	 */
	private int seq;
	private int allow_group;
	private int usercount;
	private long gid; // 部门群
	/**
	 * updatetime is kept as the server's String here, not as a number like BindUser's long
	 * updatetime.
	 */
	private String updatetime;

	/**
	 * Leaves every field at its Java default: 0 for numbers and null for strings.
	 */
	public OapDepart() {
	}

	/** A department object of the OAP server. */
	public OapDepart(JSONObject json) {
		deptid = JSONObjecthelper.getInt(json, "deptid");
		unitid = JSONObjecthelper.getInt(json, "unitid");
		parentid = JSONObjecthelper.getInt(json, "parentid");
		deptname = JSONObjecthelper.getString(json, "deptname");
		shortname = JSONObjecthelper.getString(json, "shortname");
		manager_uid = JSONObjecthelper.getLong(json, "manager_uid");
		manager_username = JSONObjecthelper.getString(json, "manager_username");
		seq = JSONObjecthelper.getInt(json, "seq");
		allow_group = JSONObjecthelper.getInt(json, "allow_group");
		usercount = JSONObjecthelper.getInt(json, "usercount");
		// gid is read as a long, like manager_uid, while the other ids are ints.
		gid = JSONObjecthelper.getLong(json, "gid");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public long getManager_uid() {
		return manager_uid;
	}

	public void setManager_uid(long manager_uid) {
		this.manager_uid = manager_uid;
	}

	public String getManager_username() {
		return manager_username;
	}

	public void setManager_username(String manager_username) {
		this.manager_username = manager_username;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getAllow_group() {
		return allow_group;
	}

	public void setAllow_group(int allow_group) {
		this.allow_group = allow_group;
	}

	public int getUsercount() {
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
