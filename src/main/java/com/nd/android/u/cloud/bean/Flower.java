/*
 * Holds one row of flower-sending records as five plain values with no JSON loading of its own;
 * callers fill it through setters.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

/**
 * 送花记录 (uu_flower 的一行).
 */
public class Flower implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid;
	private long tuid;
	private long fuid;
	private long updatetime;
	/**
	 * count starts at 0 on a new instance, and setCount replaces it rather than adding to it.
	 */
	private int count;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setTuid(long tuid) {
		this.tuid = tuid;
	}

	public void setFuid(long fuid) {
		this.fuid = fuid;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
