/*
 * Routes each received message to one-to-one or group handling by its group flag, then by its
 * type, and for each accepted type updates some mix of shared singletons: the in-memory
 * MessageQueue, the RecentContacts list, the chat record DAO, the broadcast sender and the
 * notifier. One-to-one messages first pass filterA2AMessage, which fills user details and rejects
 * sender-0 messages unless they are type 100; group messages are first filled with group details
 * through filterGroupMessage. The audio entry points build a message from file fields, skip it
 * when the DAO already holds a match, and notify only after the download manager saves it. A false
 * result marks a message that was filtered out, already present, or failed to download.
 */
package com.nd.android.u.chat.message;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.audio.AudioDownloadManager;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.GroupMsgHandlerProxy;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.data.proxy.UserMsgHandlerProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.NotificationMsg;

/**
 * Function：接收消息统一处理
 *
 */
public class MessageReceiveHandler {

	private static final String TAG = "MessageHandler";

	/**
	 * 消息入口
	 *
	 * @param msg 接收到的消息
	 */
	public static void msgHandler(ImsMessage msg) {
		// Values of isGroupMsg other than 0 or 1 match neither branch, so the message is dropped
		// without any notification.
		if (msg.isGroupMsg == 0) {
			MessageReceiveHandler.A2AMsgHandler(msg);
		} else if (msg.isGroupMsg == 1) {
			groupMsgHandler(msg, true);
		}
	}

	public static boolean A2AMsgHandler(ImsMessage message) {
		return A2AMsgHandler(message, true);
	}

	//单对单消息处理
	public static boolean A2AMsgHandler(ImsMessage message, boolean issendnotify) {
		// Never reassigned, so a message that passes the filter reports true for every type except
		// 100, whose result comes from JSONMsgHandler.
		boolean result = true;
		long fid = message.getFriendId();

		// A rejected message returns before the switch, so no queue, contact or notification work
		// happens for it.
		if (!MessageReceiveHandler.filterA2AMessage(message)) {
			return false;
		}

		switch (message.getType()) {
			// Types 0, 564 and 20480 share chat handling; 20480 is also the type the audio methods
			// below assign to voice messages.
			case 0:
			case 564:
			case 20480:
				RecentContacts.getInstance().updateRecentContactByUser(fid, message);
				MessageQueue.getInstance().addMessage(message);
				SendBroadcastMsg.getInstance().sendNotifyMsg();
				break;
			// The event is recorded only when addFriend returns true, yet the notification at the
			// end still runs when issendnotify is set.
			case 1://好友事件
				if (UserMsgHandlerProxy.getInstance().addFriend(fid)) {
					RecentContacts.getInstance().updateRecentContactBySystemMsg(message);
					MessageQueue.getInstance().addMessage(message);
					SendBroadcastMsg.getInstance().sendNotifyMsg();
				}
				break;
			// These types are queued and listed as system contacts but, unlike chat types, send no
			// broadcast.
			case 3:
			case 4:
			case 65:
				RecentContacts.getInstance().updateRecentContactBySystemMsg(message);
				MessageQueue.getInstance().addMessage(message);
				break;
			case 100://自定义JSON消息
				// Returns directly, so the notification after the switch is skipped;
				// JSONMsgHandler notifies on its own.
				return JSONMsgHandler(message, issendnotify);
			default:
				break;
		}

		// Also runs for unlisted types that did nothing in the switch.
		if (issendnotify) {
			NotificationMsg.getInstance().notifyMsg();
		}
		return result;
	}

	public static void groupMsgHandler(ImsMessage msg) {
		groupMsgHandler(msg, true);
	}

	//群消息处理
	public static boolean groupMsgHandler(ImsMessage msg, boolean issendnotify) {
		// The id is set before any branch runs, so every stored or queued group message carries
		// it.
		msg.setGenerateId(CommUtil.generate());

		//填充群信息，包括群名称、群类型等
		MessageReceiveHandler.filterGroupMessage(msg);

		if (msg != null) {
			// For types 0, 10007, 10008 and 10001 a rejected message returns false, which also
			// skips the notification below; other types always reach it.
			switch (msg.getGroupMsgType()) {
				case 0:
					//群聊消息
					if (!addGroupChatMsg(msg)) {
						return false;
					}
					break;
				case 10007:
					// 入群验证请求的消息
					if (!addGroupApproveMsg(msg)) {
						return false;
					}
					break;
				case 10008:
					// 入群验证的结果消息
					if (!addGroupapprovedMsg(msg)) {
						return false;
					}
					break;
				// These types are stored and listed as system messages but never added to
				// MessageQueue.
				case 10002:
				case 10003:
				case 10004:
				case 10005:
					ChatRecord cr = MessageHelper.messageTOChatRecord(msg);
					ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
					RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
					SendBroadcastMsg.getInstance().sendNotifyMsg();
					break;
				case 10001:
					if (!addGroupDismissMsg(msg)) {
						return false;
					}
					break;
				// Queued and stored without a broadcast, unlike 10002 to 10005.
				case 10006:
				case 10009:
					MessageQueue.getInstance().addMessage(msg);
					ChatRecord cr2 = MessageHelper.messageTOChatRecord(msg);
					ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr2);
					RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
					break;
				default:
					break;
			}
		}
		if (issendnotify) {
			NotificationMsg.getInstance().notifyMsg();
		}
		return true;
	}

	private static boolean addGroupDismissMsg(ImsMessage msg) {
		boolean result = true;

		// A message already in the queue counts as a duplicate and is ignored with false.
		if (MessageQueue.getInstance().contains(msg)) {
			result = false;
		} else {
			// The body is overwritten before queueing so queue, record and contact list all show
			// the dismissal text; gid 123 named Team gives "Team(123)" followed by the dismissal
			// phrase.
			msg.setData(String.format("\"%s(%s)\"该群已解散",
					ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid()));

			MessageQueue.getInstance().addMessage(msg);
			ChatRecord cr = MessageHelper.messageTOChatRecord(msg);
			ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
			RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
			SendBroadcastMsg.getInstance().sendNotifyMsg();
		}
		return result;
	}

	private static boolean addGroupapprovedMsg(ImsMessage msg) {
		boolean result = true;

		if (MessageQueue.getInstance().contains(msg)) {
			result = false;
		} else {
			// Type 1 texts present the friend as the one who accepted or declined joining; other
			// types present the friend as the group admin deciding the user's own request.
			if (msg.getApprovalType() == 1) {
				// Only a result of 1 counts as acceptance; every other value is treated as
				// refusal.
				if (msg.getApprovalResult() == 1) { //同意
					msg.setData(String.format("你的好友\"%s(%s)\"已同意加入群\"%s(%s)\"",
							ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()), msg.getFriendId(),
							ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid()));
				} else {
					msg.setData(String.format("你的好友\"%s(%s)\"已拒绝加入群\"%s(%s)\"",
							ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()), msg.getFriendId(),
							ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid()));
				}
			} else {
				if (msg.getApprovalResult() == 1) { //同意
					msg.setData(String.format("\"%s(%s)\"管理人员\"%s(%s)\"已通过你加群的请求",
							ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid(),
							ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()), msg.getFriendId()));

					// Only an accepted own request adds the group locally.
					GroupMsgHandlerProxy.getInstance().addGroup(msg.getGid());
				} else {
					msg.setData(String.format("\"%s(%s)\"管理人员\"%s(%s)\"已拒绝了你加群的请求",
							ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid(),
							ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()), msg.getFriendId()));
				}
			}

			// Unlike the dismiss path, no broadcast is sent here.
			MessageQueue.getInstance().addMessage(msg);
			ChatRecord cr = MessageHelper.messageTOChatRecord(msg);
			ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
			RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);

		}

		return result;
	}

	//入群验证请求的消息
	private static boolean addGroupApproveMsg(ImsMessage msg) {
		// Starts false, so a gid of 0 or a message already in the queue returns false with nothing
		// stored.
		boolean result = false;
		if (msg.getGid() != 0 && !MessageQueue.getInstance().contains(msg)) {
			// Queued before its text is filled in below.
			MessageQueue.getInstance().addMessage(msg);
			result = true;

			//填充用户名称、群名称
			if (msg.getApprovalType() == 1) {
				msg.setData(String.format("你的好友\"%s(%s)\" 邀请您加入群 \"%s(%s)\"",
						ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()), msg.getFriendId(),
						ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid()));
			} else {
				msg.setData(String.format("你的好友\"%s(%s)\" 申请加入群 \"%s(%s)\"",
						ObtainDetailProxy.getInstance().getUserName(msg.getFriendId()), msg.getFriendId(),
						ObtainDetailProxy.getInstance().getGroupNameByGid(msg.getGid()), msg.getGid()));
			}

			ChatRecord cr = MessageHelper.messageTOChatRecord(msg);
			ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
			RecentContacts.getInstance().updateRecentContactBySystemMsg(msg);
		}
		return result;
	}

	//通过groupType判别哪种群的聊天
	public static boolean addGroupChatMsg(ImsMessage message) {
		// A group type matching none of the three kinds queues and lists nothing, but the
		// broadcast still goes out and true is returned.
		if (message.getGroupType() == ChatGroup.getNormalGroupType()) {
			MessageQueue.getInstance().addMessage(message);
			RecentContacts.getInstance().updateRecentContactByGroup(message.getGid(), message);
		} else if (message.getGroupType() == ChatGroup.getDiscussionGroupType()) {
			MessageQueue.getInstance().addMessage(message);
			RecentContacts.getInstance().updateRecentContactByDiscussion(message.getGid(), message);
		} else if (message.getGroupType() == ChatGroup.getDepartGroupType()) {
			MessageQueue.getInstance().addMessage(message);
			// Department groups split into class or department contact entries by isClassType.
			if (message.isClassType()) {
				RecentContacts.getInstance().updateRecentContactByClassid(message.getGid(), message);
			} else {
				RecentContacts.getInstance().updateRecentContactByDeptid(message.getGid(), message);
			}
		}
		SendBroadcastMsg.getInstance().sendNotifyMsg();

		return true;
	}

	//接收音频
	public static boolean addAudioMsg(long fid, long msgid, String fileOwner, String fkey, int time) {
		// Owner "42" and key "abc" give the service base URL followed by
		// ofs/down.php?uid=42&k=abc.
		String filePath = String.format("%sofs/down.php?uid=%s&k=%s", Configuration.getShareFileServiceUrl(), fileOwner, fkey);
		boolean result;
		// A record matching time, message id, sender and path marks a duplicate, returning false
		// without downloading.
		if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time, msgid, fid, filePath)) {
			result = false;
		} else {
			ImsMessage chatMessage = new ImsMessage();
			chatMessage.setToUid(ChatConfiguration.mUid);
			chatMessage.setFromUid(fid);
			chatMessage.setType(20480);
			chatMessage.setTime(time);
			chatMessage.setMsgid(msgid);
			chatMessage.setAudioUrl(filePath);
			chatMessage.setData(filePath);

			// Notification and broadcast follow only a successful download and save; a failure
			// returns false.
			if (AudioDownloadManager.getInstance().doDownloadAudioAndSaveDB(chatMessage)) {
				NotificationMsg.getInstance().notifyMsg();
				SendBroadcastMsg.getInstance().sendNotifyMsg();
                result = true;
            } else {
                result = false;
            }
        }
		return result;
	}

	//接收离线音频
	public static boolean addOfflineAudioMsg(long fid, long msgid, String fileOwner, String fkey, int time, boolean isNoticeUser) {
		String filePath = String.format("%sofs/down.php?uid=%s&k=%s", Configuration.getShareFileServiceUrl(), fileOwner, fkey);
		boolean result;
		// Same duplicate check as addAudioMsg, against the one-to-one record DAO.
		if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time, msgid, fid, filePath)) {
			result = false;
		} else {
			ImsMessage chatMessage = new ImsMessage();
			chatMessage.setToUid(ChatConfiguration.mUid);
			chatMessage.setFromUid(fid);
			chatMessage.setType(20480);
			chatMessage.setTime(time);
			chatMessage.setMsgid(msgid);
			chatMessage.setAudioUrl(filePath);
			chatMessage.setData(filePath);

			// Unlike addAudioMsg, no broadcast is sent and the notification is optional.
			if (AudioDownloadManager.getInstance().doDownloadAudioAndSaveDB(chatMessage)) {
				if (isNoticeUser) {
					NotificationMsg.getInstance().notifyMsg();
				}
                result = true;
            } else {
                result = false;
            }
        }
		return result;
	}

	//接收群音频
	public static boolean addGroupAudioMsg(String gidStr, int groupType, long msgid, int type, int msgTime, long fid, String fileOwner, String fkey, boolean issendnotify) {
		String filePath = String.format("%sofs/down.php?uid=%s&k=%s", Configuration.getShareFileServiceUrl(), fileOwner, fkey);
		boolean result;
		// Duplicates are checked in the group record DAO, not the one-to-one one.
		if (ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(msgTime, msgid, fid, filePath)) {
			result = false;
		} else {
			ImsMessage chatMessage = new ImsMessage();
			chatMessage.setGroupKey(gidStr);
			chatMessage.setGroupType(groupType);
			chatMessage.setTime(msgTime);
			chatMessage.setGroupMsgType(type);
			chatMessage.setIsGroupMsg(1);
			chatMessage.setToUid(ChatConfiguration.mUid);
			chatMessage.setFromUid(fid);
			chatMessage.setType(20480);
			chatMessage.setMsgid(msgid);
			chatMessage.setAudioUrl(filePath);
			chatMessage.setData(filePath);

			// Group details are filled before the download so addGroupChatMsg can pick the contact
			// kind from them.
			MessageReceiveHandler.filterGroupMessage(chatMessage);

			if (AudioDownloadManager.getInstance().doDownloadGroupAudioAndSaveDB(chatMessage)) {
				// addGroupChatMsg returns true in every case, so the notification depends only on
				// issendnotify.
				if (addGroupChatMsg(chatMessage) && issendnotify) {
					NotificationMsg.getInstance().notifyMsg();
				}
                result = true;
            } else {
                result = false;
            }
        }
		return result;
	}

	//自定义JSON消息处理(客户端)
	public static boolean JSONMsgHandler(ImsMessage message, boolean issendnotify) {
		boolean result = true;
		// Only app messages the proxy marks as prompting are kept; others return false with
		// nothing recorded.
		if (!MessageHandlerProxy.getInstance().isPromptAppMessage(message.getAppid(), message.getCode())) {
			return false;
		}

		RecentContacts.getInstance().updateRecentContactByJsonMsg(message);
		MessageQueue.getInstance().addMessage(message);

		if (issendnotify) {
			NotificationMsg.getInstance().notifyMsg();
		}
		// The broadcast is sent whether or not issendnotify is set.
		SendBroadcastMsg.getInstance().sendNotifyMsg();

		return result;
	}

	//消息处理前的filter，填充群信息
	public static void filterGroupMessage(ImsMessage msg) {
		//去缓存中找
		ObtainDetailProxy.getInstance().hasLocalGroupInfo(msg.getGid(), msg.getGroupType(), msg);
	}

	//消息处理前的filter，填充用户信息
	public static boolean filterA2AMessage(ImsMessage msg) {
		boolean result = true;

		// A nonzero sender gets its user details filled and always passes.
		if (msg.getFromUid() != 0) {
			//找用户的信息
			ObtainDetailProxy.getInstance().hasLocalUserInfo(msg.getFriendId(), msg);
		} else { //发送者id是0时，说明是系统消息
			// Sender 0 marks a system message; only type 100 is let through.
			if (msg.getType() != 100) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Records into contacts and queue with no filter, notification or broadcast; a null message is
	 * ignored.
	 */
	public static void clientMsgHandler(ImsMessage message) {
		if (message != null) {
			long fid = message.getFriendId();
			RecentContacts.getInstance().updateRecentContactByUser(fid, message);
			MessageQueue.getInstance().addMessage(message);
		}
	}
}
