package com.nd.android.u.cloud.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The online status of users as the IM server last told it.
 */
public class StatusCacheManager {
	private static final StatusCacheManager instance = new StatusCacheManager();
	private final Map<Long, Integer> status = new HashMap<Long, Integer>();

	private StatusCacheManager() {
	}

	public static StatusCacheManager getInstance() {
		return instance;
	}

	public synchronized void setFriendStatus(long uid, int statusId) {
		status.put(uid, statusId);
	}

	public synchronized void clear() {
		status.clear();
	}
}
