/*
 * Singleton that issues group commands through CallPlatformIImpl and keeps GroupVariable's key
 * sets in step: logins and receive starts are skipped for keys it already holds, and logouts
 * remove keys from it. groupsLogin gathers the unit group plus every user group that is not yet
 * held and not switched off in shared preferences. It sends them in batches whose estimated byte
 * length passes 2000. The ImsMessage sender repeats the offline, queue and reconnect logic of
 * ImsSendCommand and always saves a ChatGroupRecord. A per-group error counter is kept in memory
 * until clearGroupCount resets it.
 */
package com.nd.android.u.chat.ims;

import android.preference.PreferenceManager;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.helper.DataNarrow;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImsSendGroupCommand {
	/**
	 * 记录类名 TAG
	 */
	private final static String TAG = "ImsSendGroupCommand";

	private ImsSendGroupCommand() {
	}

	private static ImsSendGroupCommand instance = new ImsSendGroupCommand();

	public static ImsSendGroupCommand getInstance() {
		return instance;
	}

	/**
	 * 登录指定的群组 ----（单个）
	 */
	public void groupLogin(String groupKey, int type) {
		// The login is skipped for a key already in GroupVariable; this method does not add the
		// key itself.
		if (!GroupVariable.contain(groupKey)) {
			CallPlatformIImpl.getInstance().group_cmd_c2n_login(groupKey, type);
		}
	}

	/*
	 * 登出指定的群组 ----（单个）
	 */
	public void groupLogout(String groupKey, int type) {
		// The key is dropped locally before the logout command is sent, whatever its result.
		GroupVariable.removeGroupKey(groupKey);
		CallPlatformIImpl.getInstance()
				.group_cmd_c2n_logout(groupKey, type);
	}

	/**
	 * 刷接收消息（单个）
	 */
	public void groupReceiveMsg(String groupKey, int type) {
		// Starts receiving with the fixed third argument 20, unless the key is already in the
		// receive set.
		if (!GroupVariable.containReceive(groupKey)) {
			CallPlatformIImpl.getInstance()
					.group_cmd_c2n_start_receiving_msgs(groupKey,
                            type, 20);
		}
	}

	/**
	 * 登录全部群组
	 */
	public void groupsLogin() {
		// Does nothing while offline.
		if (IMSGlobalVariable.getInstance().isOnline()) {
			String groupKey = null;
			int len = 0;

			ArrayList<ChatGroup> list = ObtainDetailProxy.getInstance()
					.getUserGroups();
			if (list == null || list.size() == 0) {
				return;
			}

			ArrayList<ChatGroup> groupLoginlist = new ArrayList<ChatGroup>();
			// 发送加入到组织群的指令
			len += sendLoginUnitGroup(groupLoginlist);
			for (ChatGroup chatGroup : list) {
				// 登陆指令超过2000 byte的时候 分开发送
				if (len > 2000) {
					// 发送IMS指令 （组群登陆）
					CallPlatformIImpl.getInstance()
							.group_cmd_c2n_login(groupLoginlist,
									len);
					// The same list object is cleared and reused for the next batch.
					groupLoginlist.clear();
					len = 0;
				}

				groupKey = chatGroup.getGroupKey();
				// A group blocked in GroupFunctionAlertDialog (false under its getGroupKeyPre) stays out.
				if (groupKey != null && !GroupVariable.contain(groupKey) && PreferenceManager
						.getDefaultSharedPreferences(ChatConfiguration.mContext).getBoolean(chatGroup.getGroupKeyPre(), true)) {
					// Size estimate per entry: UTF length of the key plus 32.
					len += DataNarrow.getStrUtflen(groupKey) + 32;
					groupLoginlist.add(chatGroup);
				}
			}
			// Sends the last batch; since each entry adds at least 32, len > 0 exactly when the
			// list has entries.
			if (len > 0) {
				// 发送IMS指令 （组群登陆）
				CallPlatformIImpl.getInstance()
						.group_cmd_c2n_login(groupLoginlist,
								len);
			}
		}
	}

	/**
	 * 登出所有 群组 清除缓存
	 */
	public void groupsLogout() {
		// The local keys are cleared before the online check, so they are emptied even when
		// offline and no logout command is sent.
		GroupVariable.clearGroupKeys();
		if (IMSGlobalVariable.getInstance().isOnline()) {
			String groupKey = null;

			ArrayList<ChatGroup> list = ObtainDetailProxy.getInstance()
					.getUserGroups();
			if (list == null || list.size() == 0) {
				return;
			}
			for (ChatGroup chatGroup : list) {
				groupKey = chatGroup.getGroupKey();
				// groupLogout also removes each key, which is already gone after clearGroupKeys.
				groupLogout(groupKey, chatGroup.getGroupType());
			}
		}
	}

	/**
	 * 发送群组消息
	 * 
	 * @param groupKey
	 *            群组key，唯一值
	 * @param groupType
	 *            群组类型
	 * @param groupMsgType
	 *            消息类型
	 * @param msgLevel
	 *            消息级别
	 * @param msgData
	 *            消息内容
	 */
	public void sendGroupMsg(String groupKey, int groupType, int groupMsgType,
			int msgLevel, String msgData) {
		// The record is saved before sending, with ifRead 0 and no msgseq or wseq; unlike the
		// ImsMessage version there is no offline check.
		ChatGroupRecord cgr = new ChatGroupRecord();
		cgr.setUid(ChatConfiguration.mUid);
		cgr.setGid(groupKey);
		cgr.setGroupType(groupType);
		cgr.setMessage(msgData);
		cgr.setCreatedAt(System.currentTimeMillis());
		cgr.setUidFrom(ChatConfiguration.mUid);
		cgr.setIfRead(0);
		ChatDaoFactory.getInstance().getChatGroupRecordDao()
				.insertChatGroupRecord(cgr);

		CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(
				groupKey, groupType, groupMsgType, msgLevel, msgData);
	}

	/**
	 * 只发送群组消息，不做任何扩配
	 * 
	 * @param groupKey
	 *            群组key，唯一值
	 * @param groupType
	 *            群组类型
	 * @param groupMsgType
	 *            消息类型
	 * @param msgLevel
	 *            消息级别
	 * @param msgData
	 *            消息内容
	 */
	public void onlySendGroupMsg(String groupKey, int groupType,
			int groupMsgType, int msgLevel, String msgData) {
		// Sends only: no record, no wseq.
		CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(
				groupKey, groupType, groupMsgType, msgLevel, msgData);
	}

	/**
	 * 发送群组消息
	 * 
	 * @param groupKey
	 *            群组key，唯一值
	 * @param groupType
	 *            群组类型
	 * @param groupMsgType
	 *            消息类型
	 * @param msgLevel
	 *            消息级别
	 * @param msgData
	 *            消息内容
	 * @param generateId
	 * 			 已经生成的MessageId,GenerateId
	 */
	public void sendGroupMsg(String groupKey, int groupType, int groupMsgType,
			int msgLevel, String msgData,String generateId) {
		// Pairs a new wseq with generateId in the shared map before sending; no record is saved.
		int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
		IMSGlobalVariable.getInstance().getWsqMap().put(wseq, generateId);
		CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(
				groupKey, groupType, groupMsgType, msgLevel, msgData,wseq);
	}
	
	/**
	 * 发送群组消息并保存群聊记录，离线时等待重发
	 */
	public boolean sendGroupMsg(String groupKey, int groupType, int groupMsgType,
			int msgLevel, ImsMessage msg) {
		// Offline handling matches ImsSendCommand.s_wy_msg: queue and reconnect when there is
		// network, else flag 32768 and return false. The record is saved in every branch, with no
		// recent-contact update.
		boolean flag = true;
		if (!IMSGlobalVariable.getInstance().isOnline()) { // 下线消息，等待重发
			if (CommUtil.JudgeNetWorkStatus()) {
				ChatGlobalVariable.getInstance().getOmsMsgList().add(msg);
				if (!IMSGlobalVariable.getInstance().isLoginingFlag()) {
					ImsSendCommand.getInstance().sendDoReconnectLogin();
				} else {
					IMSGlobalVariable.getInstance().setDealMsglist(true);
				}
			} else {
				msg.setExtraflag(32768);
				flag = false;
			}
		} else {
			// 发送
			int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
			IMSGlobalVariable.getInstance().getWsqMap()
					.put(wseq, msg.getGenerateId());
			CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(
					groupKey, groupType, groupMsgType, msgLevel,
					msg.toString(), wseq);
		}
		
		ChatGroupRecord cgr = new ChatGroupRecord();
		cgr.setUid(ChatConfiguration.mUid);
		cgr.setGid(groupKey);
		cgr.setGroupType(groupType);
		cgr.setMessage(msg.toString());
		cgr.setCreatedAt(System.currentTimeMillis());
		cgr.setUidFrom(ChatConfiguration.mUid);
		cgr.setIfRead(0);
		cgr.setMsgseq(msg.getGenerateId());
		cgr.setExtraflag(msg.getExtraflag());
		ChatDaoFactory.getInstance().getChatGroupRecordDao()
				.insertChatGroupRecord(cgr);
		return flag;
	}
	
	/**
	 * 同意添加群
	 */
	public void sendAgreeAddGroup(String groupKey, int groupType, long uid,
			int approval_type) {
		// Accepting passes 1 and an empty text where rejecting passes 0 and content; accepting
		// then logs into the group unless its key is already held.
		CallPlatformIImpl.getInstance().group_cmd_c2n_approve(
				groupKey, groupType, uid, approval_type, 1, "");
		groupLogin(groupKey, groupType);
	}

	/**
	 * 拒绝添加群
	 */
	public void sendRejectAddGroup(String groupKey, int groupType, long uid,
			String content, int approval_type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_approve(
				groupKey, groupType, uid, approval_type, 0, content);
	}

	/**
	 * 上传群公告
	 */
	public void sendModifyGroupNotice(long gid, int type, String notice) {
		// A null notice is sent as an empty string. A JSONException is only printed, and the
		// command still goes out with whatever the object holds.
		JSONObject json = new JSONObject();
		try {
			json.put("gid", gid);
			if (notice != null) {
				json.put("notice", notice);
			} else
				json.put("notice", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// gid is sent as its decimal string along with the JSON text.
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(
				gid + "", type, json.toString());

	}

	/**
	 * 上传群简介
	 */
	public void sendModifyIntroduction(long gid, int type, String introduction) {
		// Built the same way as the notice update, with an introduction field instead.
		JSONObject json = new JSONObject();
		try {
			json.put("gid", gid);
			if (introduction != null) {
				json.put("introduction", introduction);
			} else
				json.put("introduction", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(
				gid + "", type, json.toString());
	}

	/**
	 * K人
	 */
	public void sendDeleteGroupMemeber(long gid, int GroupType, long fid,
			int wseq) {

		// Unlike the message senders, the caller supplies wseq, and nothing is put in the wseq
		// map.
		CallPlatformIImpl.getInstance().group_cmd_c2n_remove_member(
				gid + "", GroupType, fid, wseq);
	}

	public void sendModifyJoinperm(long gid, int joinperm) {
		JSONObject json = new JSONObject();
		try {
			json.put("gid", gid);
			json.put("joinperm", joinperm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This overload takes no group type.
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(
				gid + "", json.toString());
	}

	/**
	 * 获取群成员状态
	 */
	public void sendGetGroupMemberStatus(String groupKey, int groupType) {
		CallPlatformIImpl.getInstance()
				.group_cmd_c2n_refresh_group_member_status(groupKey,
                        groupType);
	}

	public void sendTransferGroup(String groupKey, int groupType, long uid) {
		CallPlatformIImpl
				.getInstance()
				.group_cmd_c2n_change_member_role(groupKey, groupType,
                        16, uid);
	}

	/**
	 * 提交加入群请求
	 */
	public void addGroupRequest(long gid, String auth_msg) {
		// The group type comes from ChatGroup.getNormalGroupType, not from the caller.
		CallPlatformIImpl.getInstance().group_cmd_c2n_join(
				gid + "", ChatGroup.getNormalGroupType(), auth_msg);
	}

	/**
	 * 退出群
	 */
	public void quitGroup(String groupKey, int groupType) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_quit(groupKey,
				groupType);
	}

	/**
	 * 解散群
	 */
	public void dimssGroup(String groupKey, int groupType) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_dismiss(
				groupKey, groupType);
	}
	
	/**
	 * 群组消息，发送音频
	 * @param gid 
	 * 			群组ID
	 * @param type
	 * 			群组type
	 * @param msg_type
	 * 			群组消息 type
	 * @param filename
	 * 			文件名称
	 * @param filesize
	 * 			文件大小
	 * @param fkey
	 * 			文件的ID
	 * @param file_owner
	 * 			文件的拥有者
	 * @param duration
	 * 			时长
	 */
	public void sendGroupAudioMsg(String gid,int type,int msg_type,String filename,long filesize,String fkey,String file_owner,int duration){
		CallPlatformIImpl.getInstance().sendGroupAudioMsg(gid, type, msg_type, filename, filesize, fkey, file_owner, duration*1000+"");
	}
	/**
	 * Per-groupKey error counts, held only in memory on the singleton; the map has no
	 * synchronization.
	 */
	HashMap<String, Integer> groupKeyErrorCountMap = new HashMap<String, Integer>();

	/**
	 * 清除群组发送错误计数
	 */
	public void clearGroupCount() {
		// Resets every group's count.
		groupKeyErrorCountMap.clear();
	}

	/**
	 * 记录群组发送错误次数，已累计10次及以上时返回true
	 */
	public boolean validateSendGErrorHandler(String groupKey) {
		// The first call for a key stores 1 and returns false; each later call reads the stored
		// count, returns true if it is at least 10, then stores count + 1. So calls 1–10 return
		// false, and from the 11th call on it returns true (read 10, store 11).
		boolean flag = false;
		int count = 1;
		if (groupKeyErrorCountMap.containsKey(groupKey)) {
			count = groupKeyErrorCountMap.get(groupKey);
			if (count >= 10) {
				flag = true;
			}
			groupKeyErrorCountMap.put(groupKey, ++count);
		} else
			groupKeyErrorCountMap.put(groupKey, count);
		return flag;
	}

	private int sendLoginUnitGroup(ArrayList<ChatGroup> groupLoginlist) {
		int len = 0;
		// Unit group key is mUnitid followed by "-u", with type 20. It is added only if not
		// already held, and the method returns its size estimate or 0.
		String unitGroupId = String.format("%s-u", ChatConfiguration.mUnitid);
		if (!GroupVariable.contain(unitGroupId)) {
			ChatGroup chatgroup = new ChatGroup();
			chatgroup.setGroupKey(unitGroupId);
			chatgroup.setGroupType(20);
			groupLoginlist.add(chatgroup);
			len += DataNarrow.getStrUtflen(unitGroupId) + 32;
		}
		return len;
	}
}
