/*
 * Holds one school class record: its id, full and short names, two group ids, member count, update
 * time, unit and type. It also carries a selection flag and a guardian list. initJSONValue copies
 * the server fields by key, and the JSON constructor simply delegates to it. uid, isChecked and
 * guardians are never read from JSON, so uid has to be set through setUid when it is needed.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class OapClass implements Serializable {

	private static final String TAG = "OapClass";

	/** 用户ID */
	private long uid;
	/** 班级ID */
	private int classid;
	/** 班级名称 */
	private String classname;
	/** 班级简称 */
	private String shortname;
	/** 班级群gid */
	private long gid;
	/** 班级群gid1 */
	private long gid1;
	/** 班级人数 */
	private int usercount;
	/** 更新时间 */
	private String updatetime;
	/** 单位ID */
	private int unitid;
	/** 班级类型 */
	private int typeid;
	
	/** 是否选中 */
	private boolean isChecked;
	
	private List<OapUser> guardians;   // 家长列表
	
	/**
	 * Zeroes uid, gid and gid1 explicitly; these are already Java's defaults, so the result
	 * matches a freshly allocated object.
	 */
	public OapClass() {
		uid = 0;
		gid = 0;
		gid1 = 0;
	}
	
	public OapClass(JSONObject json) {
		initJSONValue(json);
	}

	public void initJSONValue(JSONObject json) {
		// A null json leaves every field as it was. Otherwise each listed key overwrites its
		// field, so calling this again refreshes the record in place.
		if(json == null) return;
		classid = JSONObjecthelper.getInt(json, "classid");
		classname = JSONObjecthelper.getString(json, "classname");
		shortname = JSONObjecthelper.getString(json, "shortname");
		gid = JSONObjecthelper.getLong(json, "gid");
		// gid and gid1 are read from separate keys and kept separately.
		gid1 = JSONObjecthelper.getLong(json, "gid1");
		usercount = JSONObjecthelper.getInt(json, "usercount");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
		unitid = JSONObjecthelper.getInt(json, "unitid");
		typeid = JSONObjecthelper.getInt(json, "typeid");
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public long getGid() {
		return gid;
	}
	
	public long getGid1() {
		return gid1;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}
	
	public void setGid1(long gid1) {
		this.gid1 = gid1;
	}

	public int getUsercount() {
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	/**
	 * isChecked is local state only and is never filled from JSON.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
