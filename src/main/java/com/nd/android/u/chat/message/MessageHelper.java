/*
 * Converts between the in-memory ImsMessage and the two stored row types, ChatRecord and
 * ChatGroupRecord, and works out the Contact a message is filed under. messageTOChatRecord and
 * convertMessage are a pair: a group system message keeps its groupMsgType in the row's type
 * column, and reading back moves any type over 10000 into groupMsgType and sets type to 0. The
 * read-back methods start from getMessage for the shared fields and then add the group, sequence
 * and flag fields. MessageQueue compares against getContact to count and clear unread messages, so
 * its branch order decides which conversation a message counts toward.
 */
package com.nd.android.u.chat.message;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns messages into stored records and back, and tells which conversation a message belongs
 * to. A group's system message (10001..10009) is kept in uu_chatrecord with that type and the
 * group's key.
 */
public class MessageHelper {

	public static ChatRecord messageTOChatRecord(ImsMessage msg) {
		ChatRecord cr = new ChatRecord();
		cr.setUid(ChatConfiguration.mUid);
		cr.setUidFrom(msg.getFromUid());
		cr.setUidTo(msg.getToUid());
		// A group message with a nonzero groupMsgType stores that value instead: groupMsgType
		// 10003 with type 0 gives row type 10003, while a one-to-one message keeps its own type.
		cr.setType(msg.isGroupMsg == 1 && msg.getGroupMsgType() != 0 ? msg.getGroupMsgType() : msg.getType());
		cr.setMessage(msg.getData());
		// Only a message the current user sent is stored as already read.
		cr.setIfRead(msg.getFromUid() == ChatConfiguration.mUid ? 1 : 0);
		cr.setMsgseq(msg.getGenerateId());
		cr.setMsgid(msg.getMsgid());
		cr.setExtraflag(msg.getExtraflag());
		cr.setGid(msg.getGroupKey());
		cr.setGroupType(msg.getGroupType());
		cr.setApprovalType(msg.getApprovalType());
		cr.setApprovalResult(msg.getApprovalResult());
		// A time of 0 or less falls back to System.currentTimeMillis().
		if (msg.getTime() > 0) {
			cr.setCreatedAt(msg.getTime());
		} else {
			cr.setCreatedAt(System.currentTimeMillis());
		}
		return cr;
	}

	/** A received group message as its uu_chatgrouprecord row. */
	public static ChatGroupRecord messageTOChatGroupRecord(ImsMessage msg) {
		ChatGroupRecord record = new ChatGroupRecord();
		record.setUid(ChatConfiguration.mUid);
		record.setGid(msg.getGroupKey());
		record.setGroupType(msg.getGroupType());
		record.setUidFrom(msg.getFromUid());
		record.setType(msg.getType());
		record.setMessage(msg.getData());
		record.setMsgid(msg.getMsgid());
		record.setCreatedAt(msg.getTime());
		record.setMsgseq(msg.getGenerateId());
		return record;
	}

	/**
	 * Returns null for a null row. getMessage is given gid 0 because the row's gid is a string
	 * key, and the group fields are set below from that string.
	 */
	public static ImsMessage convertMessage(ChatRecord record) {
		if (record == null) {
			return null;
		}
		ImsMessage msg = getMessage(record.getType(), record.getUidFrom(), record.getUidTo(), record.getCreatedAt(),
				0, record.getMsgid(), record.getMessage());
		// A nonempty gid is what marks the row as a group message.
		if (record.getGid() != null && record.getGid().length() > 0) {
			msg.setIsGroupMsg(1);
			msg.setGroupKey(record.getGid());
			msg.setGroupType(record.getGroupType());
			// Undoes messageTOChatRecord: row type 10003 becomes groupMsgType 10003 and type 0, so
			// getContact files it under system messages.
			if (record.getType() > 10000) {
				msg.setGroupMsgType(record.getType());
				msg.setType(0);
			}
		}
		msg.setGenerateId(record.getMsgseq());
		msg.setExtraflag(record.getExtraflag());
		msg.setApprovalType(record.getApprovalType());
		msg.setApprovalResult(record.getApprovalResult());
		return msg;
	}

	public static ImsMessage convertMessageByApp(ChatRecord record) {
		return convertMessage(record);
	}

	/**
	 * Keeps the order; a null list gives an empty list, and a null row gives a null element.
	 */
	public static List<ImsMessage> convertMessageByAppRecord(List<ChatRecord> records) {
		List<ImsMessage> list = new ArrayList<ImsMessage>();
		if (records != null) {
			for (ChatRecord record : records) {
				list.add(convertMessageByApp(record));
			}
		}
		return list;
	}

	public static ImsMessage convertGroupMessage(ChatGroupRecord record) {
		if (record == null) {
			return null;
		}
		// Group rows store no receiver, so the current user is used as toUid; the approval fields
		// and groupMsgType are not set here.
		ImsMessage msg = getMessage(record.getType(), record.getUidFrom(), ChatConfiguration.mUid,
				record.getCreatedAt(), 0, record.getMsgid(), record.getMessage());
		msg.setIsGroupMsg(1);
		msg.setGroupKey(record.getGid());
		msg.setGroupType(record.getGrouptype());
		msg.setGenerateId(record.getMsgseq());
		msg.setExtraflag(record.getExtraflag());
		return msg;
	}

	/** gid 0 for a one-to-one message; time in seconds. */
	public static ImsMessage getMessage(int type, long fromUid, long toUid, int time, long gid, long msgid,
			String data) {
		ImsMessage msg = new ImsMessage();
		msg.setType(type);
		msg.setFromUid(fromUid);
		msg.setToUid(toUid);
		msg.setTime(time);
		msg.setMsgid(msgid);
		msg.setData(data);
		// Any nonzero gid makes a group message keyed by its decimal text, e.g. 42 gives the key
		// "42".
		if (gid != 0) {
			msg.setIsGroupMsg(1);
			msg.setGroupKey(String.valueOf(gid));
		}
		return msg;
	}

	/**
	 * The conversation of a message: a friend, a group (normal, discussion, department or class),
	 * an app (type 100) or the system messages (friend events and the groups' system messages).
	 */
	public static Contact getContact(ImsMessage msg) {
		Contact contact = new Contact();
		// The owner uid is set because MessageQueue stamps its own contact with mUid before
		// comparing the two with equals.
		contact.setUid(ChatConfiguration.mUid);
		// An ordinary group chat has groupMsgType 0; the group type then picks discussion,
		// department or class (by isClassType), and anything else is a normal group.
		if (msg.isGroupMsg == 1 && msg.getGroupMsgType() == 0) {
			contact.setGid(msg.getGid());
			if (msg.getGroupType() == ChatGroup.getDiscussionGroupType()) {
				contact.setType(Contact.DISCUSSIONTYPE);
			} else if (msg.getGroupType() == ChatGroup.getDepartGroupType()) {
				contact.setType(msg.isClassType() ? Contact.CLASSGROUPTYPE : Contact.DEPARTGROUPTYPE);
			} else {
				contact.setType(Contact.GROUPTYPE);
			}
		} else if (msg.isGroupMsg == 1 || msg.getType() == 1 || msg.getType() == 3 || msg.getType() == 4
				|| msg.getType() == 65) {
			contact.setType(Contact.SYSTEMMSGTYPE);
		} else if (msg.getType() == Contact.APPTYPE) {
			contact.setType(Contact.APPTYPE);
			contact.setAppid(msg.getAppid());
			contact.setCode(msg.getCode());
		} else {
			// Everything left is a one-to-one chat, keyed by getFriendId.
			contact.setType(Contact.FRIENDTYPE);
			contact.setFid(msg.getFriendId());
		}
		return contact;
	}
}
