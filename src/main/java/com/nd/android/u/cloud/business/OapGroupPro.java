package com.nd.android.u.cloud.business;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 群组业务: the user's group lists as GlobalVariable holds them (0 normal, 1 department and class,
 * 2 discussion) kept in step with uu_group, and whether the server's groups or friends changed.
 */
public class OapGroupPro {
	private static final OapGroupPro instance = new OapGroupPro();

	private OapGroupPro() {
	}

	public static OapGroupPro getInstance() {
		return instance;
	}

	private List<OapGroup> list(int slot) {
		GlobalVariable.getInstance().initEmptyGroups();
		return GlobalVariable.getInstance().getOapGroupsList().get(slot).getOapGroupList();
	}

	public List<OapGroup> getNormalGroupList() {
		return list(0);
	}

	public List<OapGroup> getDepartGroupList() {
		return list(1);
	}

	public List<OapGroup> getDiscussionGroupList() {
		return list(2);
	}

	/** Stores a new discussion with its members and lists it. */
	public void addDiscussion(OapGroup group) {
		DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
		if (group.getGroupMemberList() != null) {
			for (OapGroupRelation member : group.getGroupMemberList()) {
				DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(member);
			}
		}
		GlobalVariable.getInstance().initEmptyGroups();
		OapGroups groups = GlobalVariable.getInstance().getOapGroupsList().get(2);
		if (groups.getOapGroupList() == null) {
			groups.initDiscussionGroup(new ArrayList<OapGroup>());
		}
		if (!groups.getOapGroupList().contains(group)) {
			groups.getOapGroupList().add(group);
		}
	}

	/** The normal group or discussion gid is gone (disbanded or left): it leaves the lists and the database. */
	public void dismissGroup(long gid) {
		long uid = GlobalVariable.getInstance().getUid();
		DaoFactory.getInstance().getOapGroupDao().deleteGroup(uid, gid, OapGroup.NORMALGROUP);
		DaoFactory.getInstance().getOapGroupDao().deleteGroup(uid, gid, OapGroup.DISCUSSIONGROUP);
		DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(uid, gid);
		for (List<OapGroup> groups : Arrays.asList(getNormalGroupList(), getDiscussionGroupList())) {
			for (int i = groups == null ? -1 : groups.size() - 1; i >= 0; i--) {
				if (groups.get(i).getGid() == gid) {
					groups.remove(i);
				}
			}
		}
	}

	/** Orders the members: the creator, then the managers, then the others by name. */
	public void sortGroupMember(OapGroup group) {
		List<OapGroupRelation> members = group.getGroupMemberList();
		if (members == null) {
			return;
		}
		Collections.sort(members, new Comparator<OapGroupRelation>() {
			@Override
			public int compare(OapGroupRelation a, OapGroupRelation b) {
				if (a.getGrade() != b.getGrade()) {
					return b.getGrade() - a.getGrade();
				}
				String na = a.getNickname() == null ? "" : a.getNickname();
				String nb = b.getNickname() == null ? "" : b.getNickname();
				return na.compareTo(nb);
			}
		});
	}

	/** Whether the server's groups changed since the last check (the time is then kept). */
	public boolean vaildateGroupUpdate(long uid, long updatetime) {
		String key = uid + "-group_updatetime";
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(OapApplication.getContext());
		if (prefs.getLong(key, -1) == updatetime) {
			return false;
		}
		prefs.edit().putLong(key, updatetime).commit();
		return true;
	}

	/** Whether the user's friends changed on the server since the stored friend update time. */
	public boolean vaildateFriendGroupUpdate(long uid, long updatetime) {
		return DaoFactory.getInstance().getUserInfoDAO().findFriendUpdate(uid) != updatetime;
	}
}
