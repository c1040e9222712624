package com.nd.android.u.chat.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The groups the IM server has logged the user into (by key), and those whose messages the user
 * started receiving again.
 */
public class GroupVariable {
	private static final Set<String> groupKeys = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> receiveKeys = Collections.synchronizedSet(new HashSet<String>());

	public static boolean contain(String groupKey) {
		return groupKeys.contains(groupKey);
	}

	public static boolean containReceive(String groupKey) {
		return receiveKeys.contains(groupKey);
	}

	public static void addGroupKey(String groupKey) {
		groupKeys.add(groupKey);
	}

	public static void addReceiveKey(String groupKey) {
		receiveKeys.add(groupKey);
	}

	public static void removeGroupKey(String groupKey) {
		groupKeys.remove(groupKey);
		receiveKeys.remove(groupKey);
	}

	public static void clearGroupKeys() {
		groupKeys.clear();
		receiveKeys.clear();
	}
}
