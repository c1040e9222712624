/*
 * Holds one friend relation row: the owner uid, the friend fid, the friend group fgid and a note.
 * The only constructor takes all four values, and setters change them afterwards.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

/**
 * 好友关系 (uu_friendrelation 的一行).
 */
public class FriendRelation implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid;
	private long fid;
	private int fgid;
	/**
	 * note is stored as given and may be null; the constructor makes no check.
	 */
	private String note;

	public FriendRelation(long uid, long fid, int fgid, String note) {
		this.uid = uid;
		this.fid = fid;
		this.fgid = fgid;
		this.note = note;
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

	public int getFgid() {
		return fgid;
	}

	public void setFgid(int fgid) {
		this.fgid = fgid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
