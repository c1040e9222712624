/*
 * Holds a friend group with its owner uid, group id fgid, name and an attached list of OapUser
 * friends, and can turn that list into a list of friend ids.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组 (uu_friendgroup 的一行) 及其好友.
 */
public class OapFriendGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uid;
	private int fgid;
	private String name;
	private List<OapUser> friendList;

	/** The ids of the friends of this group; empty when none were loaded. */
	public List<Long> getFidList() {
		// Builds a new list on each call, in the order of friendList and keeping duplicates. A
		// null friendList gives an empty list, so callers never get null.
		List<Long> list = new ArrayList<Long>();
		if (friendList != null) {
			for (OapUser user : friendList) {
				list.add(user.getFid());
			}
		}
		return list;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getFgid() {
		return fgid;
	}

	public void setFgid(int fgid) {
		this.fgid = fgid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<OapUser> getFriendList() {
		return friendList;
	}

	public void setFriendList(List<OapUser> friendList) {
		this.friendList = friendList;
	}
}
