package com.nd.android.u.cloud.data;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's friend groups with their friends, and first the group 未分组 (fgid
 * UNGROUPEDFGID): the users he chatted with lately who are in none of his groups.
 */
public class FriendGroups {
	public static final int UNGROUPEDFGID = -1;
	private long uid;
	private List<OapFriendGroup> friendGroupList = new ArrayList<OapFriendGroup>();

	public FriendGroups(long uid) {
		this.uid = uid;
	}

	public FriendGroups(long uid, List<OapFriendGroup> friendGroupList) {
		this.uid = uid;
		setFriendGroupList(friendGroupList);
		addRecentUsers();
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public synchronized List<OapFriendGroup> getFriendGroupList() {
		return friendGroupList;
	}

	public synchronized void setFriendGroupList(List<OapFriendGroup> list) {
		friendGroupList = list == null ? new ArrayList<OapFriendGroup>() : new ArrayList<OapFriendGroup>(list);
	}

	/** Puts (or renews) in front the group of the recent one-to-one chat partners in no group. */
	public synchronized void addRecentUsers() {
		removeGroup(UNGROUPEDFGID);
		List<OapUser> users = new ArrayList<OapUser>();
		for (Contact contact : RecentContacts.getInstance().getRecentContactList()) {
			if (contact.getType() != Contact.FRIENDTYPE || findFgidByFid(contact.getFid()) != -1) continue;
			OapUser user = UserCacheManager.getInstance().getUser(contact.getFid());
			if (user != null) users.add(user);
		}
		if (users.isEmpty()) return;
		OapFriendGroup ungrouped = new OapFriendGroup();
		ungrouped.setUid(uid);
		ungrouped.setFgid(UNGROUPEDFGID);
		ungrouped.setName("未分组");
		ungrouped.setFriendList(users);
		friendGroupList.add(0, ungrouped);
	}

	private void removeGroup(int fgid) {
		for (int i = friendGroupList.size() - 1; i >= 0; i--) {
			if (friendGroupList.get(i).getFgid() == fgid) friendGroupList.remove(i);
		}
	}

	public synchronized void addFriendGroup(OapFriendGroup group) {
		removeGroup(group.getFgid());
		friendGroupList.add(group);
	}

	public synchronized boolean containsGroupTitle(String title) {
		for (OapFriendGroup group : friendGroupList) {
			if (group.getName() != null && group.getName().equals(title)) return true;
		}
		return false;
	}

	/** The friend group fid is in, -1 when he is no friend. */
	public synchronized int findFgidByFid(long fid) {
		for (OapFriendGroup group : friendGroupList) {
			if (group.getFgid() != UNGROUPEDFGID && group.getFidList().contains(fid)) return group.getFgid();
		}
		return -1;
	}

	/** Takes fid out of every friend group. */
	public synchronized void deleteFriend(long fid) {
		for (OapFriendGroup group : friendGroupList) {
			if (group.getFgid() == UNGROUPEDFGID || group.getFriendList() == null) continue;
			for (int i = group.getFriendList().size() - 1; i >= 0; i--) {
				if (group.getFriendList().get(i).getFid() == fid) group.getFriendList().remove(i);
			}
		}
	}

	/** How many friends the groups hold (未分组 not counted). */
	public synchronized int getCountFriend() {
		int count = 0;
		for (OapFriendGroup group : friendGroupList) {
			if (group.getFgid() != UNGROUPEDFGID) count += group.getFidList().size();
		}
		return count;
	}
}
