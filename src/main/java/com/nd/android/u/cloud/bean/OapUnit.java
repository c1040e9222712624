/*
 * Holds one unit row, built either empty for setters or from a server JSON object read key by key
 * in the second constructor. The owner uid is not in the JSON and stays 0 until setUid; every
 * other field comes from its own key. getUnitname and getName read the same name field.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 单位 (uu_unit 的一行).
 */
public class OapUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid;
	private int unitid;
	private String unitcode;
	private String name;
	private String shortname;
	private int unittype; // 1 学校
	/**
	 * updatetime is kept as the server's String, with no parsing.
	 */
	private String updatetime;
	private int level;
	/**
	 * isleaf and level are stored as raw ints; nothing here derives one from the other or from
	 * parentId.
	 */
	private int isleaf;
	/**
	 * The field is parentId but the JSON key is parentid, so renaming the field must leave the key
	 * string in the constructor as it is.
	 */
	private int parentId;
	private int usercount;
	private int seq;
	private int classid;

	/**
	 * Leaves every field at 0 or null.
	 */
	public OapUnit() {
	}

	/** A unit object of the OAP server. */
	public OapUnit(JSONObject json) {
		unitid = JSONObjecthelper.getInt(json, "unitid");
		unitcode = JSONObjecthelper.getString(json, "unitcode");
		name = JSONObjecthelper.getString(json, "name");
		shortname = JSONObjecthelper.getString(json, "shortname");
		unittype = JSONObjecthelper.getInt(json, "unittype");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
		level = JSONObjecthelper.getInt(json, "level");
		isleaf = JSONObjecthelper.getInt(json, "isleaf");
		parentId = JSONObjecthelper.getInt(json, "parentid");
		usercount = JSONObjecthelper.getInt(json, "usercount");
		seq = JSONObjecthelper.getInt(json, "seq");
		classid = JSONObjecthelper.getInt(json, "classid");
	}

	/**
	 * Returns the same field as getName; with only one name field, the two getters can never
	 * disagree.
	 */
	public String getUnitname() {
		return name;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public int getUnittype() {
		return unittype;
	}

	public void setUnittype(int unittype) {
		this.unittype = unittype;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIsleaf() {
		return isleaf;
	}

	public void setIsleaf(int isleaf) {
		this.isleaf = isleaf;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getUsercount() {
		return usercount;
	}

	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}
}
