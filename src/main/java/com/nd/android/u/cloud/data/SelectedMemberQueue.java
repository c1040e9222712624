package com.nd.android.u.cloud.data;

import java.util.ArrayList;

/**
 * The users picked so far on the member selection screens (a discussion's members), in the order
 * picked.
 */
public class SelectedMemberQueue {
	/** At most this many may be picked. */
	public static final int MAXSIZE = 50;
	private static final SelectedMemberQueue instance = new SelectedMemberQueue();
	private final ArrayList<Long> list = new ArrayList<Long>();

	private SelectedMemberQueue() {
	}

	public static SelectedMemberQueue getInstance() {
		return instance;
	}

	/** Starts a new selection. */
	public synchronized void init() {
		list.clear();
	}

	public synchronized ArrayList<Long> getList() {
		return list;
	}

	/** False when the user was picked already or no more may be. */
	public synchronized boolean addUid(long uid) {
		if (list.contains(uid) || list.size() >= MAXSIZE) {
			return false;
		}
		return list.add(uid);
	}

	public synchronized boolean removeUid(long uid) {
		return list.remove(Long.valueOf(uid));
	}

	/** Picks the user or drops him; false when he cannot be picked (the list is full). */
	public synchronized boolean toggle(long uid) {
		return removeUid(uid) || addUid(uid);
	}
}
