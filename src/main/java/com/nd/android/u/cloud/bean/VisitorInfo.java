/*
 * Holds one home-page visit record as a serializable bean with no logic; each getter returns what
 * its setter stored, and dateline is kept as a raw long.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

/**
 * 主页访客 (uu_visitor 的一行).
 */
public class VisitorInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid; // 被访问者
	private long fid; // 访客
	private long dateline;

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

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
}
