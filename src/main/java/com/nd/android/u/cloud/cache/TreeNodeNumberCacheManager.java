/*
 * Counts the distinct users under a tree Node with one SQL count, chosen by the node's type and
 * keyed by the node's toString text. getUserCount runs the query only on a miss and keeps the
 * result until clear empties the map. Both public methods lock the single instance.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.UDatabase;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * How many users are under a node of the contact tree: a unit or department (uu_unitrelation),
 * a class (uu_classrelation). Counted once and kept until clear.
 */
public class TreeNodeNumberCacheManager {
	private static final TreeNodeNumberCacheManager instance = new TreeNodeNumberCacheManager();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();

	private TreeNodeNumberCacheManager() {
	}

	public static TreeNodeNumberCacheManager getInstance() {
		return instance;
	}

	public synchronized void clear() {
		counts.clear();
	}

	public synchronized int getUserCount(Node node) {
		// Nodes with equal toString text share one count.
		String key = node.toString();
		Integer count = counts.get(key);
		if (count == null) {
			count = count(node);
			counts.put(key, count);
		}
		return count;
	}

	private int count(Node node) {
		String uid = String.valueOf(GlobalVariable.getInstance().getUid());
		// Type 0 counts by unitid, 1 by deptid and 3 by classid; any other type counts every fid
		// of the user in uu_classrelation.
		switch (node.getType()) {
		case 0:
			return query("select count(distinct fid) from uu_unitrelation where uid = ? and unitid = ?",
					uid, String.valueOf(node.getUnitid()));
		case 1:
			return query("select count(distinct fid) from uu_unitrelation where uid = ? and deptid = ?",
					uid, String.valueOf(node.getDeptid()));
		case 3:
			return query("select count(distinct fid) from uu_classrelation where uid = ? and classid = ?",
					uid, String.valueOf(node.getClassid()));
		default:
			return query("select count(distinct fid) from uu_classrelation where uid = ?", uid);
		}
	}

	private static int query(String sql, String... args) {
		Cursor cursor = UDatabase.getDb(false).rawQuery(sql, args);
		try {
			// An empty result gives 0, and the cursor is closed even when reading throws.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
