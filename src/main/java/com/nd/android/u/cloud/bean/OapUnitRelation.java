/*
 * Holds one row linking a user to a unit and a department, as a serializable bean with no logic of
 * its own: each getter returns what its setter stored, and fields never set stay 0 or null.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

/**
 * 用户所在的单位部门 (uu_unitrelation 的一行).
 */
public class OapUnitRelation implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid;
	private int unitid;
	private int deptid;
	private long fid;
	private String updatetime;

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

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
