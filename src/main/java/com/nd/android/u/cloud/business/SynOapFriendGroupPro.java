/*
 * Pulls the user's friend groups and their members from the server and mirrors them into the local
 * database. For each group, its stored friend relations are deleted and rebuilt from the fetched
 * members, which are also saved as users. loadOapFriendGroups drops empty groups and then replaces
 * all stored groups through the group manager. loadOapFriends refreshes the members of groups the
 * caller already holds. onlyLoadOapFriendGroups replaces the stored groups without touching their
 * members.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.manager.OapFriendGroupManager;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SynOapFriendGroupPro {
	private static final String TAG = "SynOapFriendGroupPro";

	/**
	 * Eagerly created single instance; the constructor is private, so getInstance is the only way
	 * to obtain one.
	 */
	private static SynOapFriendGroupPro instance = new SynOapFriendGroupPro();

	public static SynOapFriendGroupPro getInstance() {
		return instance;
	}

	/**
	 * 私有化的构造函数
	 */
	private SynOapFriendGroupPro() {

	}

	public void loadOapFriendGroups(final long uid) throws HttpException {

		List<OapFriendGroup> list = OapComFactory.getInstance().getOapFriendGroupcom().getFriendList();

		List<OapFriendGroup> tempList = null;
		if (list != null && list.size() != 0) {
			for (OapFriendGroup oapFriendGroup : list) {
				// The group takes the global uid, while the uid parameter is only passed to the
				// member fetch.
				oapFriendGroup.setUid(GlobalVariable.getInstance().getUid());
				List<OapUser> userlist = new ArrayList<OapUser>();
				// The member fetch fills userlist in place instead of returning a list.
				OapComFactory.getInstance().getOapFriendGroupcom().getFriendListMember(userlist, oapFriendGroup.getFgid(), -1, uid);
				// 修改数据库
				DaoFactory.getInstance().getFriendRelationDao().deleteFriendRelationByGroup(oapFriendGroup.getUid(), oapFriendGroup.getFgid());
				// userlist is never null here, so only its size decides whether the group is kept
				// or queued for removal.
				if (userlist != null && userlist.size() != 0) {

					for (OapUser user : userlist) {

						DaoFactory.getInstance().getOapUserDao().insertFriend(user);
						FriendRelation fr = new FriendRelation(user.getUid(), user.getFid(), oapFriendGroup.getFgid(), user.getNote());

						DaoFactory.getInstance().getFriendRelationDao().insertFriendRelation(fr);
					}

					oapFriendGroup.setFriendList(userlist);
				} else {
					if (tempList == null) {
						tempList = new ArrayList<OapFriendGroup>();

					}

					tempList.add(oapFriendGroup);
				}
			}

		}

		// Empty groups are removed after the loop because removing them inside the for-each over
		// list would throw ConcurrentModificationException.
		if (tempList != null && tempList.size() != 0) {
			for (OapFriendGroup oapFriendGroup : tempList) {
				list.remove(oapFriendGroup);
			}
		}

		// All stored groups for the global uid are deleted before the filtered list is saved, so
		// groups that came back empty disappear from the database.
		DaoFactory.getInstance().getOapFriendGroupDao().deleteFriendGroups(GlobalVariable.getInstance().getUid());

		OapFriendGroupManager.getInstance().saveFriendGroupsToDB(list);
	}

	/**
	 * Unlike loadOapFriendGroups, this keeps empty groups and deletes relations by the uid
	 * parameter instead of the group's uid.
	 */
	public void loadOapFriends(List<OapFriendGroup> list, final long uid) throws HttpException {

		if (list != null) {
			for (OapFriendGroup oapFriendGroup : list) {
				oapFriendGroup.setUid(GlobalVariable.getInstance().getUid());
				List<OapUser> userlist = new ArrayList<OapUser>();
				// 获取分组中的好友
				OapComFactory.getInstance().getOapFriendGroupcom().getFriendListMember(userlist, oapFriendGroup.getFgid(), -1, uid);

				// 修改数据库
				DaoFactory.getInstance().getFriendRelationDao().deleteFriendRelationByGroup(uid, oapFriendGroup.getFgid());
				if (userlist != null) {

					for (OapUser user : userlist) {

						DaoFactory.getInstance().getOapUserDao().insertFriend(user);
						FriendRelation fr = new FriendRelation(user.getUid(), user.getFid(), oapFriendGroup.getFgid(), user.getNote());

						DaoFactory.getInstance().getFriendRelationDao().insertFriendRelation(fr);
					}
				}
				oapFriendGroup.setFriendList(userlist);

			}
		}

	}

	public List<OapFriendGroup> onlyLoadOapFriendGroups(final long uid) throws HttpException {

		List<OapFriendGroup> list = OapComFactory.getInstance().getOapFriendGroupcom().getFriendList();

		// The deletion runs after the fetch, so an HttpException leaves the stored groups intact;
		// a null list clears them and is returned as null.
		DaoFactory.getInstance().getOapFriendGroupDao().deleteFriendGroups(GlobalVariable.getInstance().getUid());

		if (list != null) {

			for (OapFriendGroup oapFriendGroup : list) {
				// Stamps the uid parameter, whereas the deletion above uses the global uid.
				oapFriendGroup.setUid(uid);
				DaoFactory.getInstance().getOapFriendGroupDao().insertFriendGroup(oapFriendGroup);
			}
		}

		return list;
	}
}
