/*
 * Holds one traffic-statistics row as a serializable bean with no logic: each getter returns what
 * its setter stored, and fields never set stay 0 or null.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 流量统计 (uu_trafficstatic 的一行).
 */
public class TrafficStatic implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date createdAt;
	private long uid;
	private long onlinetime;
	private int networktype;
	private int count;
	private int recsentype;

	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * The Date passed in is kept itself, not a copy, so a later change to that Date object also
	 * changes what getCreatedAt returns.
	 */
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(long onlinetime) {
		this.onlinetime = onlinetime;
	}

	public int getNetworktype() {
		return networktype;
	}

	public void setNetworktype(int networktype) {
		this.networktype = networktype;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRecsentype() {
		return recsentype;
	}

	public void setRecsentype(int recsentype) {
		this.recsentype = recsentype;
	}
}
