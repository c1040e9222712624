/*
 * Gives the chat module display details and existence checks for users, groups, departments,
 * classes and apps. It reads from the user cache, the groups held in GlobalVariable, and the local
 * DAOs. Name lookups that miss return the id as text, so callers always get something to show.
 * Some misses also start an async load whose callback sends a notify broadcast, so screens can
 * redraw once the data arrives.
 */
package com.nd.android.u.chat.impl;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.proxy.inter.ObtainDetailInterface;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.cache.GroupCacheManager;
import com.nd.android.u.cloud.cache.ProfileGroupCallback;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;

import java.util.ArrayList;
import java.util.List;

public class ObtainDetailInfoImpl implements ObtainDetailInterface {

	@Override
	public String getUserName(long uid) {
		// An uncached user yields the uid as text, for example 1001 gives "1001". The comment and
		// signature lookups below use the same fallback.
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if (user != null) {
			return user.getUserName();
		} else {
			return uid + "";
		}
	}

	@Override
	public String getUserComment(long uid) {
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if (user != null) {
			return user.getComment();
		} else {
			return uid + "";
		}
	}
	
	@Override
	public String getUserSignature(long uid) {
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if (user != null) {
			return user.getSignature();
		} else {
			return uid + "";
		}
	}

	@Override
	public String getGroupNameByGid(long gid) {
		// Looks first in the groups held in memory, then in the temp-group table.
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(gid);
		if (group == null) {
			group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(gid);
		}
		// The gid comparison rejects any record returned for a different group.
		if (group != null && group.getGid() == gid) {
			return group.getGroupName();
		}
		// On a miss, the group is loaded asynchronously and a notify broadcast is sent on refresh,
		// while the gid text is returned right away.
		GroupCacheManager.getInstance().loadGroup(gid, new ProfileGroupCallback() {
			@Override
			public void refresh(OapGroup group) {
				SendBroadcastMsg.getInstance().sendNotifyMsg();
			}
		});
		return gid+"";
	}

	@Override
	public String getGroupNameByDeptid(long gid) {
		// Unlike the gid lookup, there is no temp-table fallback and no async load here; a miss
		// just returns the id as text.
		OapGroup group = GlobalVariable.getInstance().findGroupByDeptid(gid);
		if (group != null && group.getGid() == gid) {
			return group.getGroupName();
		}
		return gid+"";
	}

	@Override
	public String getGroupNameByClassid(long gid) {
		OapGroup group = GlobalVariable.getInstance().findGroupByClassGroup(gid);
		// Class groups are matched on their class gid, not on gid.
		if (group != null && group.getClassGid() == gid) {
			return group.getGroupName();
		}
		return gid+"";
	}

	@Override
	public String getGroupNotice(long gid) {
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(gid);
		// A group missing from memory gives an empty notice rather than the id.
		if (group != null && group.getGid() == gid) {
			return group.getNotice();
		}
		return "";
	}

	@Override
	public String getAppName(int appid, String code) {
		OapApp app = SynOapApp.getOapApp(appid, code);
		String name;
		// The two configured app ids always get fixed names. Other apps use their catalog name, or
		// "appid-code" when they have none; appid 12 with code "x" gives "12-x".
		if (appid == Configuration.MYAPPID) {
			name = "社团申请通知";
		} else if (appid == Configuration.SECRETLOVEAPPID) {
			name = "暗恋通知";
		} else if (app == null || TextHelper.isEmpty(app.getName())) {
			name = appid + "-" + code;
		} else {
			name = app.getName();
		}
		return name;
	}

	@Override
	public boolean getBackgroundMsg() {
		// True only when the process runs as a daemon, the background-receive setting is 0, and
		// CommUtil.isBetweenPeriod is false.
		return ChatGlobalVariable.getInstance().isIsdaemon()
				&& GlobalVariable.getInstance().getCommonconfig()
						.getRecmsg_background() == 0
				&& !CommUtil.isBetweenPeriod();
	}

	@Override
	public boolean hasContactDetail(Contact contact) {
		// A null contact counts as present.
		if (contact == null) {
			return true;
		}
		switch (contact.getType()) {
		case 0:
			OapUser user = UserCacheManager.getInstance().getUser(contact.getFid());
			// A user counts as present only if it is cached under the same, nonzero fid.
			if (user != null && user.getFid() == contact.getFid() && user.getFid() != 0) {
				return true;
			} else {
				return false;
			}
		case 3:
			// Class contacts are looked up by classid for the current uid.
			OapClass cls = DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid(),contact.getClassid());
			if (cls != null && cls.getClassid() == contact.getClassid()) {
				return true;
			} else {
				return false;
			}
		case 2:
			// Department contacts pass if their gid exists for the current uid in either the
			// department table or the class table.
			if (DaoFactory.getInstance().getOapDepartDao().isExists(GlobalVariable.getInstance().getUid(),contact.getGid()) || DaoFactory.getInstance().getOapClassDao().isExists(GlobalVariable.getInstance().getUid(),contact.getGid())) {
				return true;
			} else {
				return false;
			}
		case 4:
		case 1:
			// Groups and discussions are checked in the temp-group table only, not in memory.
			OapGroup group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(contact.getGid());
			if (group != null && group.getGid() == contact.getGid()) {
				return true;
			} else {
				return false;
			}
		default:
			return true;//app系统消息都存在，不用判断是否存在
		}
	}

	@Override
	public void hasLocalUserInfo(long uid, ImsMessage msg) {
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		// A missing or mismatched user starts an async fetch, and its callback sends a notify
		// broadcast so the message display can refresh.
		if (user == null || user.getFid() != uid) {
			UserCacheManager.getInstance().get(uid, new ProfileUserCacheCallback() {
				
				@Override
				public void refresh(OapUser user) {
					SendBroadcastMsg.getInstance().sendNotifyMsg();
				}
			});
		}
	}

	@Override
	public void hasLocalGroupInfo(long gid, int type, ImsMessage msg) {
		// Only department-type groups are checked. If the current user's class table holds the
		// gid, the message is flagged as a class message; other types leave the message untouched.
		if (type == ChatGroup.getDepartGroupType()) {
			if (DaoFactory.getInstance().getOapClassDao().isExists(
					GlobalVariable.getInstance().getUid(), gid)) {
				msg.setClassType(true);
			} else {
				msg.setClassType(false);
			}
		}
	}

	@Override
	public boolean hasSendMultiMsgPerm() {
		int perm = SysParam.getInstance().getSendMulitMsgPerm();
		// Any nonzero permission value allows sending to many recipients.
		if (perm != 0) {
			return true;
		}
		return false;
	}

	@Override
	public ArrayList<ChatGroup> getUserGroups() {
		// Builds one flat list of normal, discussion and department groups in that order. Each
		// entry is keyed by its group key as a string and tagged with its type. A null list is
		// skipped, so the result may be empty but is never null.
		ArrayList<ChatGroup> rList = new ArrayList<ChatGroup>();
		List<OapGroup> list = OapGroupPro.getInstance().getNormalGroupList();
		ChatGroup cg;
		OapGroup group;
		if (list != null) {
			for (int i = 0, size = list.size(); i < size; i++) {
				group = list.get(i);
				cg = new ChatGroup(group.getGroupKey()+"", ChatGroup.getNormalGroupType());
				rList.add(cg);
			}
		}

		list = OapGroupPro.getInstance().getDiscussionGroupList();
		if (list != null) {
			for (int i = 0, size = list.size(); i < size; i++) {
				group = list.get(i);
				cg = new ChatGroup(group.getGroupKey()+"", ChatGroup.getDiscussionGroupType());
				rList.add(cg);
			}
		}

		list = OapGroupPro.getInstance().getDepartGroupList();
		if (list != null) {
			for (int i = 0, size = list.size(); i < size; i++) {
				group = list.get(i);
				cg = new ChatGroup(group.getGroupKey()+"", ChatGroup.getDepartGroupType());
				rList.add(cg);
			}
		}
		return rList;
	}
	
	@Override
	public boolean validateContactInfo(Contact contact) {
		// A null contact gives false. Types other than GROUPTYPE and DISCUSSIONTYPE give true;
		// those two need a matching group in memory.
		if (contact != null) {
			if (contact.getType() == Contact.GROUPTYPE) {
				OapGroup group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
				if (group != null && group.getGid() == contact.getGid()) {
					return true;
				}
			} else if (contact.getType() == Contact.DISCUSSIONTYPE) {
				OapGroup group = GlobalVariable.getInstance().findGroupByGid(contact.getGid());
				if (group != null && group.getGid() == contact.getGid()) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getClassTypeByGid(long gid) {
		return 0;
	}

	@Override
	public int getClassidByGid(long gid) {
		return 0;
	}

	@Override
	public String getDepartGroupKey(long deptid) {
		return null;
	}

	@Override
	public int getDeptidByGid(long gid) {
		return 0;
	}

	@Override
	public long getGidByClassid(int classid, int classType) {
		return 0;
	}

	@Override
	public String getGroupKeyByGid(long gid) {
		return null;
	}
}
