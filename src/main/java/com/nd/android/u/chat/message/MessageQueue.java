package com.nd.android.u.chat.message;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The messages received and not read yet, in the order they came; their count is the number the
 * main screen and the notification show.
 */
public class MessageQueue {
	private static MessageQueue instance = new MessageQueue();
	private final List<ImsMessage> messages = new ArrayList<ImsMessage>();

	private MessageQueue() {
	}

	public static MessageQueue getInstance() {
		return instance;
	}

	/** A message already queued (see contains) is not queued twice. */
	public synchronized void addMessage(ImsMessage msg) {
		if (msg != null && !contains(msg)) {
			messages.add(msg);
		}
	}

	/**
	 * The same message: the same generated id, or the same server message (msgid) from the same
	 * sender, as when the server sends it again.
	 */
	public synchronized boolean contains(ImsMessage msg) {
		for (ImsMessage m : messages) {
			if (m == msg || (msg.getGenerateId() != null && msg.getGenerateId().equals(m.getGenerateId()))
					|| (msg.getMsgid() != 0 && m.getMsgid() == msg.getMsgid() && m.getFromUid() == msg.getFromUid()
							&& m.isGroupMsg == msg.isGroupMsg && m.getGroupMsgType() == msg.getGroupMsgType())) {
				return true;
			}
		}
		return false;
	}

	public synchronized int getMessageCount() {
		return messages.size();
	}

	/** The unread messages of one conversation (the recent list's count). */
	public synchronized int getMessageCount(Contact contact) {
		contact.setUid(ChatConfiguration.mUid);
		int count = 0;
		for (ImsMessage m : messages) {
			if (contact.equals(MessageHelper.getContact(m))) {
				count++;
			}
		}
		return count;
	}

	/** The unread messages of one app (type 100); keep false takes them out of the queue. */
	public synchronized List<ImsMessage> getMessagesByAppid(int type, int appid, String code, boolean keep) {
		List<ImsMessage> list = new ArrayList<ImsMessage>();
		for (Iterator<ImsMessage> it = messages.iterator(); it.hasNext();) {
			ImsMessage m = it.next();
			if (isApp(m, type, appid, code)) {
				list.add(m);
				if (!keep) {
					it.remove();
				}
			}
		}
		return list;
	}

	public synchronized void removeMessageByAppid(int type, int appid, String code) {
		getMessagesByAppid(type, appid, code, false);
	}

	public synchronized void clearAppMessage(int appid, String code) {
		removeMessageByAppid(Contact.APPTYPE, appid, code);
	}

	/** The conversation was read: its messages leave the queue. */
	public synchronized void clearUnReadMsg(Contact contact) {
		contact.setUid(ChatConfiguration.mUid);
		for (Iterator<ImsMessage> it = messages.iterator(); it.hasNext();) {
			if (contact.equals(MessageHelper.getContact(it.next()))) {
				it.remove();
			}
		}
	}

	public synchronized void clear() {
		messages.clear();
	}

	private static boolean isApp(ImsMessage m, int type, int appid, String code) {
		return m.isGroupMsg == 0 && m.getType() == type && m.getAppid() == appid
				&& m.getCode().equals(code == null ? "" : code);
	}
}
