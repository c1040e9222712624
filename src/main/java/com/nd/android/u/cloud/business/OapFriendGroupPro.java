/*
 * Builds the user's friend groups from the local database: each stored group gets a friend list
 * made from its relation rows, with profiles taken from the stored users where one matches.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.cloud.db.DaoFactory;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组业务: the user's friend groups with their friends as stored.
 */
public class OapFriendGroupPro {
	private static final OapFriendGroupPro instance = new OapFriendGroupPro();

	private OapFriendGroupPro() {
	}

	public static OapFriendGroupPro getInstance() {
		return instance;
	}

	/** Each group of uu_friendgroup with its friends (uu_friendrelation). */
	public List<OapFriendGroup> getFriendGroupListByDB(long uid) {
		List<OapFriendGroup> groups = DaoFactory.getInstance().getOapFriendGroupDao().searchFriendGroups(uid);
		for (OapFriendGroup group : groups) {
			List<OapUser> friends = new ArrayList<OapUser>();
			// One query runs per group; a group with no relation rows gets an empty list, and no
			// stored groups gives an empty result.
			Cursor cursor = UDatabase.getDb(false).rawQuery("select fid, note from uu_friendrelation where uid = ? and fgid = ?",
					new String[] { String.valueOf(uid), String.valueOf(group.getFgid()) });
			while (cursor.moveToNext()) {
				OapUser user = DaoFactory.getInstance().getOapUserDao().findOapUser(uid, cursor.getLong(0));
				// A missing or mismatched stored user is replaced by a bare OapUser holding only
				// uid and fid, so every relation row still yields a list entry.
				if (user == null || user.getFid() != cursor.getLong(0)) {
					user = new OapUser();
					user.setUid(uid);
					user.setFid(cursor.getLong(0));
				}
				// The note from the relation row overwrites any note the stored user had.
				user.setNote(cursor.getString(1));
				friends.add(user);
			}
			cursor.close();
			group.setFriendList(friends);
		}
		return groups;
	}
}
