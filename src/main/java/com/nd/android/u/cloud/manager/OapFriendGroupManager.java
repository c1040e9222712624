package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.List;

/**
 * Stores the user's friend groups.
 */
public class OapFriendGroupManager {
	private static final OapFriendGroupManager instance = new OapFriendGroupManager();

	private OapFriendGroupManager() {
	}

	public static OapFriendGroupManager getInstance() {
		return instance;
	}

	/** Writes the groups to uu_friendgroup (a group stored already is replaced). */
	public void saveFriendGroupsToDB(List<OapFriendGroup> list) {
		if (list == null) return;
		for (OapFriendGroup group : list) {
			DaoFactory.getInstance().getOapFriendGroupDao().insertFriendGroup(group);
		}
	}
}
