/*
 * Keeps the IM link alive and routes what the server sends. onCreate asks IMSUtils for keep-alives
 * aimed at ServiceReceiver. That receiver restarts this service with the keep-alive action, so
 * onStartCommand pings the connection; onDestroy cancels the keep-alives. Packets reach the static
 * onPacket, and handle dispatches them by their cmd field. The helpers update shared singletons
 * (IMSGlobalVariable, ChatGlobalVariable, GroupVariable, the status cache, the DAOs) and tell the
 * screens by broadcast. Messages queued while offline are only sent once a successful login_ack
 * arrives. An ack only acts on a send whose wseq is in IMSGlobalVariable's map.
 */
package com.nd.android.u.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.chat.pro.ReceiveA2AMessagePro;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the IM connection (a keep-alive alarm wakes it through ServiceReceiver) and takes what the
 * IM server sends (onPacket, called by the transport's reader): the login's result, the acks, the
 * messages, which are stored and handed to MessageReceiveHandler, and the group and presence
 * events, which go out as broadcasts.
 */
public class ReceiveMessageService extends Service {
	private static final String TAG = "ReceiveMessageService";
	/**
	 * 60 * 1000 = 60 000 ms, the interval passed to IMSUtils.startKeepAlives.
	 */
	private static final long KEEPALIVE_MS = 60 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		IMSUtils.startKeepAlives(this, ServiceReceiver.class, Configuration.ACTION_KEEPALIVE, KEEPALIVE_MS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the keep-alive action pings the connection. A null intent, as on a sticky restart
		// by the system, or any other action just keeps the service running.
		if (intent != null && Configuration.ACTION_KEEPALIVE.equals(intent.getAction())) {
			CallPlatformIImpl.getInstance().keepAlive();
		}
		// START_STICKY has the system recreate the service after it is killed, so onCreate sets
		// the keep-alives again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Uses the same receiver and action as onCreate, so the keep-alives set there are the ones
		// stopped.
		IMSUtils.stopKeepAlives(this, ServiceReceiver.class, Configuration.ACTION_KEEPALIVE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** One packet from the IM server (one it can't read is logged and dropped). */
	public static void onPacket(JSONObject p) {
		// Only JSON errors are caught. A packet missing a required field is logged, and the rest
		// of its handling is skipped; steps that already ran for it stay done.
		try {
			handle(p);
		} catch (JSONException e) {
			Log.e(TAG, "packet " + p, e);
		}
	}

	private static void handle(JSONObject p) throws JSONException {
		// cmd is required. An unknown cmd matches no branch and is ignored.
		String cmd = p.getString("cmd");
		// A missing offline field reads as 0, so the packet counts as live; the handlers get
		// !offline.
		boolean offline = p.optInt("offline") == 1;
		if (cmd.equals("login_ack")) {
			onLogin(p);
		} else if (cmd.equals("offline_end")) {
			// The daemon flag is set first. The notification fires only if count > 0 (a missing
			// count reads 0), but the broadcast always goes out so lists refresh.
			ChatGlobalVariable.getInstance().setIsdaemon(true);
			if (p.optInt("count") > 0) {
				NotificationMsg.getInstance().notifyMsg();
			}
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		} else if (cmd.equals("ack")) {
			onAck(p.getInt("wseq"), p.getInt("result"));
		} else if (cmd.equals("msg")) {
			ImsMessage msg = message(p);
			// The handler is told only when the insert returns non-null; a null return drops the
			// message here.
			if (ReceiveA2AMessagePro.insertmsg2database(msg.getFromUid(), msg.getTime(), msg.getData(), msg.getType(),
					msg.getMsgid(), msg.getGenerateId()) != null) {
				MessageReceiveHandler.A2AMsgHandler(msg, !offline);
			}
		} else if (cmd.equals("audio")) {
			// Offline and live audio go to different handler calls. Both need from, msgid, owner,
			// fkey and time.
			if (offline) {
				MessageReceiveHandler.addOfflineAudioMsg(p.getLong("from"), p.getLong("msgid"), p.getString("owner"),
						p.getString("fkey"), p.getInt("time"), false);
			} else {
				MessageReceiveHandler.addAudioMsg(p.getLong("from"), p.getLong("msgid"), p.getString("owner"),
						p.getString("fkey"), p.getInt("time"));
			}
		} else if (cmd.equals("group_msg")) {
			onGroupMsg(p, offline);
		} else if (cmd.equals("group_audio")) {
			MessageReceiveHandler.addGroupAudioMsg(p.getString("key"), p.getInt("type"), p.getLong("msgid"),
					p.optInt("gmsgtype"), p.getInt("time"), p.getLong("from"), p.getString("owner"),
					p.getString("fkey"), !offline);
		} else if (cmd.equals("group_login_ack")) {
			String key = p.getString("key");
			// Result 0 records the key as a logged-in group. Otherwise the login is sent again
			// unless validateSendGErrorHandler returns true for that key.
			if (p.getInt("result") == 0) {
				GroupVariable.addGroupKey(key);
			} else if (!ImsSendGroupCommand.getInstance().validateSendGErrorHandler(key)) {
				ImsSendGroupCommand.getInstance().groupLogin(key, p.getInt("type"));
			}
		} else if (cmd.equals("group_receive_ack")) {
			GroupVariable.addReceiveKey(p.getString("key"));
		} else if (cmd.equals("group_info_changed")) {
			onGroupInfoChanged(p);
		} else if (cmd.equals("group_member_removed")) {
			// A removed member sends process-complete 65063 and then the refresh command; a
			// changed member sends only the refresh.
			SendBroadcastMsg.getInstance().sendNotifyProcessComplete(65063);
			SendBroadcastMsg.getInstance().sendNotifyCmd("GROUP_MEMBER_REFRESH");
		} else if (cmd.equals("group_member_changed")) {
			SendBroadcastMsg.getInstance().sendNotifyCmd("GROUP_MEMBER_REFRESH");
		} else if (cmd.equals("group_removed")) {
			// The key leaves the logged-in groups, the group is dismissed, and screens get its
			// gid. A key that is not a number gives gid 0 (parseGid).
			GroupVariable.removeGroupKey(p.getString("key"));
			OapGroupPro.getInstance().dismissGroup(parseGid(p.getString("key")));
			Bundle b = new Bundle();
			b.putLong("gid", parseGid(p.getString("key")));
			SendBroadcastMsg.getInstance().sendNotifyCmd("RemoveGroup", b);
		} else if (cmd.equals("group_member_status")) {
			// Both lists set statuses the same way. They differ only in the broadcast:
			// process-complete 39 here, UserStatus for online_list.
			statuses(p.getJSONArray("list"));
			SendBroadcastMsg.getInstance().sendNotifyProcessComplete(39);
		} else if (cmd.equals("online_list")) {
			statuses(p.getJSONArray("list"));
			SendBroadcastMsg.getInstance().sendNotifyCmd("UserStatus");
		} else if (cmd.equals("user_status")) {
			StatusCacheManager.getInstance().setFriendStatus(p.getLong("uid"), p.getInt("status"));
			SendBroadcastMsg.getInstance().sendNotifyCmd("UserStatus");
		} else if (cmd.equals("image_change")) {
			SendBroadcastMsg.getInstance().sendNotifyCmd("AvatarChange");
		} else if (cmd.equals("kicked")) {
			CallPlatformIImpl.getInstance().notifyExitout();
		} else if (cmd.equals("offline")) {
			SendBroadcastMsg.getInstance().sendNotifyCmd("UserStatus");
		}
	}

	/** Online: the status is set, the groups logged in and the messages kept meanwhile sent. */
	private static void onLogin(JSONObject p) throws JSONException {
		IMSGlobalVariable ims = IMSGlobalVariable.getInstance();
		// The logining flag is cleared whatever the result.
		ims.setLoginingFlag(false);
		// Any nonzero result is a failed login: offline, a UserStatus broadcast, and the waiting
		// messages stay queued for the next login.
		if (p.getInt("result") != 0) {
			ims.setOnline(false);
			SendBroadcastMsg.getInstance().sendNotifyCmd("UserStatus");
			return;
		}
		ims.setOnline(true);
		GlobalVariable.getInstance().setStatusId(p.getInt("status"));
		// Groups are logged in before the waiting messages go out.
		ImsSendGroupCommand.getInstance().groupsLogin();
		List<ImsMessage> waiting = ChatGlobalVariable.getInstance().getOmsMsgList();
		List<ImsMessage> list;
		// The lock on the waiting list is held only to copy and clear it. Messages added during
		// the sends land in the emptied list for a later flush, and each copied message is sent
		// once.
		synchronized (waiting) {
			list = new ArrayList<ImsMessage>(waiting);
			waiting.clear();
		}
		for (ImsMessage msg : list) {
			// isGroupMsg 1 goes through the group command with key, group type, group message
			// type, 0, the text and the generate id. Anything else is a one-to-one send to the
			// friend id.
			if (msg.isGroupMsg == 1) {
				ImsSendGroupCommand.getInstance().sendGroupMsg(msg.getGroupKey(), msg.getGroupType(),
						msg.getGroupMsgType(), 0, msg.toString(), msg.getGenerateId());
			} else {
				ImsSendCommand.getInstance().s_wy_msg(msg.getType(), msg.getFriendId(), msg.toString(), msg.getGenerateId());
			}
		}
		// The deal flag is cleared only after every waiting message has been handed to a send.
		ims.setDealMsglist(false);
		SendBroadcastMsg.getInstance().sendNotifyCmd("UserStatus");
	}

	/**
	 * The ack clears the send's wseq entry. A refused message is marked failed (32768) in the
	 * stores and the cache, on the main thread: the chat screens send there and store the record
	 * just after the send, so the mark comes after the record. A refused group-member removal
	 * ("fid,gid") keeps its entry, which its screen reads as the failure.
	 */
	private static void onAck(int wseq, int result) {
		// The entry is read before any removal. On success it is dropped whatever it holds.
		final String id = IMSGlobalVariable.getInstance().getWsqMap().get(wseq);
		if (result == 0) {
			IMSGlobalVariable.getInstance().getWsqMap().remove(wseq);
		} else if (id != null && !id.contains(",")) {
			IMSGlobalVariable.getInstance().getWsqMap().remove(wseq);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Both the one-to-one and the group records are marked by the same id. Then
					// the last-message cache is updated and a broadcast redraws the lists.
					ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordBySeq(id);
					ChatDaoFactory.getInstance().getChatGroupRecordDao().updateChatGroupRecordBySeq(id);
					LastMessageCache.getInstance().setFailLastMessageCache(id);
					SendBroadcastMsg.getInstance().sendNotifyMsg();
				}
			});
		}
	}

	/**
	 * Group chat is stored in uu_chatgrouprecord (once: the server may send a message again) before
	 * the handler tells the screens; the group's system messages are stored by the handler.
	 */
	private static void onGroupMsg(JSONObject p, boolean offline) throws JSONException {
		ImsMessage msg = message(p);
		// message() stored the packet's type as the message type. Here it becomes 0, and the same
		// type field is kept as the group type instead.
		msg.setType(0);
		msg.setIsGroupMsg(1);
		msg.setGroupKey(p.getString("key"));
		msg.setGroupType(p.getInt("type"));
		msg.setGroupMsgType(p.optInt("gmsgtype"));
		msg.setApprovalType(p.optInt("approval_type"));
		msg.setApprovalResult(p.optInt("approval_result"));
		// The receiver is set to the own uid, whatever "to" the packet held.
		msg.setToUid(ChatConfiguration.mUid);
		// A nonzero gmsgtype goes straight to the handler, with no duplicate check or insert here;
		// a missing gmsgtype reads 0 and counts as chat.
		if (msg.getGroupMsgType() != 0) {
			MessageReceiveHandler.groupMsgHandler(msg, !offline);
			return;
		}
		// A repeat with the same time, msgid, sender and body is dropped without telling the
		// screens.
		if (ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(msg.getTime(), msg.getMsgid(),
				msg.getFromUid(), msg.getData())) {
			return;
		}
		ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(MessageHelper.messageTOChatGroupRecord(msg));
		MessageReceiveHandler.groupMsgHandler(msg, !offline);
	}

	/**
	 * The pending edit ("gid,type") is done; the group kept in memory takes the new notice or
	 * introduction, and the broadcast carries the new text.
	 */
	private static void onGroupInfoChanged(JSONObject p) throws JSONException {
		String key = p.getString("key");
		// Key "1001" with type 2 removes the pending entry "1001,2".
		IMSGlobalVariable.getInstance().getFackBackList().remove(key + "," + p.getInt("type"));
		// info is JSON held as a string, so it is parsed again. The text starts as the whole info;
		// notice replaces it, or else introduction does, and notice wins when both are present.
		JSONObject info = new JSONObject(p.getString("info"));
		String text = info.toString();
		// When no group is found, nothing in memory changes, but the broadcast still carries the
		// text.
		OapGroup group = GlobalVariable.getInstance().findGroupByGid(parseGid(key));
		if (info.has("notice")) {
			text = info.getString("notice");
			if (group != null) {
				group.setNotice(text);
			}
		} else if (info.has("introduction")) {
			text = info.getString("introduction");
			if (group != null) {
				group.setIntroduction(text);
			}
		}
		SendBroadcastMsg.getInstance().sendNotifyCmd("GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED", text);
	}

	/**
	 * Only time is required. from and msgid read 0 when missing, type reads 0, body reads empty,
	 * and to defaults to the own uid. Each call draws a new generate id.
	 */
	private static ImsMessage message(JSONObject p) throws JSONException {
		ImsMessage msg = new ImsMessage();
		msg.setFromUid(p.optLong("from"));
		msg.setToUid(p.optLong("to", ChatConfiguration.mUid));
		msg.setType(p.optInt("type"));
		msg.setData(p.optString("body"));
		msg.setMsgid(p.optLong("msgid"));
		msg.setTime(p.getInt("time"));
		msg.setGenerateId(CommUtil.generate());
		return msg;
	}

	/**
	 * Each entry needs uid and status. A bad entry throws, which keeps the earlier entries set and
	 * skips the caller's broadcast.
	 */
	private static void statuses(JSONArray list) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			StatusCacheManager.getInstance().setFriendStatus(s.getLong("uid"), s.getInt("status"));
		}
	}

	/**
	 * A key that is not a number gives 0 instead of an exception: "1001" gives 1001, "abc" gives
	 * 0.
	 */
	private static long parseGid(String key) {
		try {
			return Long.parseLong(key);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
