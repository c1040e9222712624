package com.nd.android.u.chat.pro;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;

/**
 * Stores a one-to-one message received, before it is handled.
 */
public class ReceiveA2AMessagePro {

	/**
	 * Stores the message from uid "from" to the user, unread, under generateId; time in seconds.
	 * Returns the new row's id, or null when the message is stored already (the server sent it
	 * again) or could not be stored.
	 */
	public static Long insertmsg2database(long from, int time, String content, int type, long msgid,
			String generateId) {
		if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time, msgid, from, content)) {
			return null;
		}
		ChatRecord record = new ChatRecord();
		record.setUid(ChatConfiguration.mUid);
		record.setUidFrom(from);
		record.setUidTo(ChatConfiguration.mUid);
		record.setType(type);
		record.setMessage(content);
		record.setIfRead(0);
		record.setMsgid(msgid);
		record.setMsgseq(generateId);
		record.setCreatedAt(time);
		long id = ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(record);
		return id == -1 ? null : Long.valueOf(id);
	}
}
