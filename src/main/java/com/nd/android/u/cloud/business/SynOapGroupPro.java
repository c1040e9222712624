/*
 * Loads the user's groups and discussion groups from the server into the local database and offers
 * single-group lookups. initGroupList replaces the stored groups selected by 0, attaches support
 * info and members to each one and inserts it; initDiscussions then replaces those selected by 3
 * in the same way. Member lists are stored by deleting a group's relations for the global uid and
 * inserting the fetched ones. Per-group failures are printed and skipped, and only the initial
 * group-list fetch propagates its exception.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SynOapGroupPro {

	private static SynOapGroupPro instance = new SynOapGroupPro();

	public static SynOapGroupPro getInstance() {
		return instance;
	}

	private SynOapGroupPro() {
		// 初始化暂时不需要进行其他操作
	}

	/**
	 * 初始化群组
	 * 
	 * @throws HttpException
	 */
	public List<OapGroup> initGroupList(long uid) throws HttpException {
		List<OapGroup> list;
		List<OapGroupRelation> memberList=null;
		// Fetch and delete share one try, so a failed list fetch is rethrown before any stored
		// group is deleted.
		try {
			list = OapComFactory.getInstance().getOapGroupCom().getGroupList();
			// 清空数据表
			DaoFactory.getInstance().getOapGroupDao().deleteGroups(uid, 0);
		} catch (HttpException e1) {
			e1.printStackTrace();
			throw e1;
		}

		if (list != null) {
			for (OapGroup group : list) {
				try {
					// If the support info fetch fails, the group is still inserted without it.
					group.initGroup(OapComFactory.getInstance().getOapGroupCom().getSupportGroupInfo(group.getGid()));
				} catch (HttpException e){
					
					e.printStackTrace();
				}
				
				memberList = null;
				try {
					memberList = getInstance().getGroupMember(group.getGid());
				} catch (HttpException e) {
					e.printStackTrace();
				}
				// memberList is reset to null for each group, so a failed member fetch attaches
				// null rather than the previous group's members.
				group.setGroupMemberList(memberList);
				DaoFactory.getInstance().getOapGroupDao().insertGroup(group);

			}
		}
		
		// Discussions are refreshed even when the group list came back null.
		initDiscussions();

		return list;
	}

	/**
	 * 获取讨论组
	 */
	private synchronized void initDiscussions() {
		ArrayList<OapGroup> list = null;
		try {
			// On failure list stays null, so the stored discussions are neither deleted nor
			// replaced.
			list = OapComFactory.getInstance().getOapDiscussionCom().getDiscussionList();
			// 清空数据表
			DaoFactory.getInstance().getOapGroupDao().deleteGroups(GlobalVariable.getInstance().getUid(), 3);
		} catch (HttpException e) {
			e.printStackTrace();

		}
		if (list != null) {
			List<OapGroupRelation> memberList = null;
			for (OapGroup group : list) {
				// Each discussion is inserted before its member list is attached, while groups
				// above get their members first.
				DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
				memberList = null;
				try {
					memberList = getDiscussionMember(group.getGid());
				} catch (HttpException e) {
					e.printStackTrace();
				}
				group.setGroupMemberList(memberList);
			}
		}

	}

	/**
	 * 通过群id获取群信息
	 * 
	 * @param gid
	 * 
	 * @return
	 */
	public OapGroup getGroupInfoByGid(long gid) {
		// Returns null when the lookup throws or finds nothing; a found group is stamped with the
		// global uid.
		OapGroup group = null;
		try {
			group = OapComFactory.getInstance().getOapGroupCom().getGroupInfo(gid);
			if (group != null) {
				group.setUid(GlobalVariable.getInstance().getUid());
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}

		return group;
	}

	/**
	 * 通过讨论组id获取讨论组信息
	 * 
	 * @param gid
	 * @return
	 */
	public OapGroup getDisscusionInfo(long gid) {
		OapGroup group = null;

		try {
			group = OapComFactory.getInstance().getOapDiscussionCom().getDiscussionInfo(gid);
			if (group != null) {
				group.setUid(GlobalVariable.getInstance().getUid());
			}
		} catch (HttpException e) {

			e.printStackTrace();
		}
		return group;
	}

	/**
	 * 从数据库获取群组列表
	 * 
	 * @return
	 */
	public List<OapGroup> getGroupListByDB(long uid) {
		// Reads only the local database and makes no server call.
		return DaoFactory.getInstance().getOapGroupDao().searchGroups(uid, 0);
	}

	/**
	 * 获取讨论组成员
	 * 
	 * @param gid
	 * @return
	 * @throws HttpException
	 */
	public List<OapGroupRelation> getDiscussionMember(long gid) throws HttpException {
		List<OapGroupRelation> memberList = OapComFactory.getInstance().getOapDiscussionCom().getDiscussionMemberList(gid);
		// Stored members are deleted even when the server returns null, which leaves the
		// discussion with no stored members.
		DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(GlobalVariable.getInstance().getUid().longValue(), gid);
		if (memberList != null) {
			// 插入到数据库
			for (OapGroupRelation grouprelation : memberList) {
				DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(grouprelation);
			}
		}
		return memberList;
	}

	/**
	 * 获取群成员
	 * 
	 * @param gid
	 * @return
	 * @throws HttpException
	 */
	public List<OapGroupRelation> getGroupMember(long gid) throws HttpException {
		// The global uid is sent with the request, and a null response likewise clears the stored
		// members of the group.
		List<OapGroupRelation> memberlist = OapComFactory.getInstance().getOapGroupCom().getGroupMemberList(gid, GlobalVariable.getInstance().getUid());
		DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(GlobalVariable.getInstance().getUid().longValue(), gid);
		if (memberlist != null) {
			// 插入到数据库
			for (OapGroupRelation grouprelation : memberlist) {
				DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(grouprelation);
			}
		}
		return memberlist;
	}

}
