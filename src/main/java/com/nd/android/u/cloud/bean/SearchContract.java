/*
 * Holds one contact-search hit as a serializable bean with no logic: every getter returns the
 * field its setter stored, and fields never set stay 0, null or false.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

/**
 * 联系人搜索结果中的一项.
 */
public class SearchContract implements Serializable {
	private static final long serialVersionUID = 1L;

	private long fid;
	private long uapuid;
	private int sysavatar;
	private String username;
	private String signature;
	private int fgid; // 好友分组, 非好友为 0
	/**
	 * deptid and classid are kept as strings here, while OapUnitRelation holds a department id as
	 * an int.
	 */
	private String deptid;
	private String classid;
	private String note;
	/**
	 * isFriend is stored apart from fgid; setting one does not change the other, so callers keep
	 * the two in step themselves.
	 */
	private boolean isFriend;
	/**
	 * checked starts false and changes only through setChecked; nothing in this class reads it.
	 */
	private boolean checked;

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public long getUapuid() {
		return uapuid;
	}

	public void setUapuid(long uapuid) {
		this.uapuid = uapuid;
	}

	public int getSysavatar() {
		return sysavatar;
	}

	public void setSysavatar(int sysavatar) {
		this.sysavatar = sysavatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getFgid() {
		return fgid;
	}

	public void setFgid(int fgid) {
		this.fgid = fgid;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
