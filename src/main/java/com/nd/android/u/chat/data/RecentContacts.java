/*
 * Keeps the recent-conversation list in memory, loading it on first use from the store for
 * ChatConfiguration.mUid, and writes each change through to the store. Each update method builds a
 * Contact key (a type plus a fid, a gid or an appid and code) and hands it to update. update
 * stamps the user and time, moves the contact to index 0, saves it, and passes the message to
 * LastMessageCache. The synchronized methods all share the instance lock.
 */
package com.nd.android.u.chat.data;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The user's recent conversations, latest first, kept in uu_recentcontact: each message sent or
 * received moves its conversation to the top and becomes its last message.
 */
public class RecentContacts {
	private static RecentContacts instance = new RecentContacts();
	private List<Contact> recentContactList;

	private RecentContacts() {
	}

	public static RecentContacts getInstance() {
		return instance;
	}

	/** Read from the store on first use. */
	public synchronized List<Contact> getRecentContactList() {
		if (recentContactList == null) {
			// Null means the list has not been loaded yet. clearList empties the list but leaves
			// it non-null, so it is not read from the store again until initRsecentContactList
			// runs.
			initRsecentContactList();
		}
		return recentContactList;
	}

	/** The conversations with groups (normal, department, class, discussion). */
	public synchronized List<Contact> getRecentGroupList() {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact c : getRecentContactList()) {
			// Types are compared as a range, so any type constant valued from GROUPTYPE to
			// DISCUSSIONTYPE counts as a group.
			if (c.getType() >= Contact.GROUPTYPE && c.getType() <= Contact.DISCUSSIONTYPE) {
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Replaces whatever list was held with a synchronized copy of the stored conversations of the
	 * current mUid.
	 */
	public synchronized void initRsecentContactList() {
		recentContactList = Collections.synchronizedList(new ArrayList<Contact>(
				ChatDaoFactory.getInstance().getRcentContactDao().searchRcentContacts(ChatConfiguration.mUid)));
	}

	public void updateRecentContactByUser(long fid, ImsMessage msg) {
		Contact contact = new Contact();
		contact.setType(Contact.FRIENDTYPE);
		contact.setFid(fid);
		update(contact, msg);
	}

	/** A message the user sent, as stored. */
	public void updateRecentContactByUser(long fid, ChatRecord record) {
		updateRecentContactByUser(fid, MessageHelper.convertMessage(record));
	}

	public void updateRecentContactBySystemMsg(ImsMessage msg) {
		Contact contact = new Contact();
		contact.setType(Contact.SYSTEMMSGTYPE);
		update(contact, msg);
	}

	public void updateRecentContactByGroup(long gid, ImsMessage msg) {
		update(group(Contact.GROUPTYPE, gid), msg);
	}

	public void updateRecentContactByDiscussion(long gid, ImsMessage msg) {
		update(group(Contact.DISCUSSIONTYPE, gid), msg);
	}

	public void updateRecentContactByClassid(long gid, ImsMessage msg) {
		update(group(Contact.CLASSGROUPTYPE, gid), msg);
	}

	public void updateRecentContactByDeptid(long gid, ImsMessage msg) {
		update(group(Contact.DEPARTGROUPTYPE, gid), msg);
	}

	public void updateRecentContactByJsonMsg(ImsMessage msg) {
		Contact contact = new Contact();
		contact.setType(Contact.APPTYPE);
		contact.setAppid(msg.getAppid());
		contact.setCode(msg.getCode());
		update(contact, msg);
	}

	public synchronized void removeRecentContact(Contact contact) {
		// The uid is set first so that the removal and the store delete apply to the signed-in
		// user.
		contact.setUid(ChatConfiguration.mUid);
		getRecentContactList().remove(contact);
		ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(contact);
	}

	public void removeRecentContactByFid(long fid) {
		Contact contact = new Contact();
		contact.setType(Contact.FRIENDTYPE);
		contact.setFid(fid);
		removeRecentContact(contact);
	}

	/** Empties the list; withStore also the user's stored conversations. */
	public synchronized void clearList(boolean withStore) {
		if (recentContactList != null) {
			recentContactList.clear();
		}
		if (withStore) {
			ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContacts(ChatConfiguration.mUid);
		}
	}

	private static Contact group(int type, long gid) {
		Contact contact = new Contact();
		contact.setType(type);
		contact.setGid(gid);
		return contact;
	}

	private synchronized void update(Contact contact, ImsMessage msg) {
		contact.setUid(ChatConfiguration.mUid);
		// The message time is in seconds and is multiplied by the long 1000L to give milliseconds.
		// A null message or a time of 0 or less uses the current time.
		contact.setTime(msg != null && msg.getTime() > 0 ? new Date(msg.getTime() * 1000L) : new Date());
		List<Contact> list = getRecentContactList();
		// Removing before adding at index 0 moves an existing conversation to the top rather than
		// listing it twice. This works only as far as Contact.equals matches the two entries.
		list.remove(contact);
		list.add(0, contact);
		ChatDaoFactory.getInstance().getRcentContactDao().updateRcentContact(contact);
		// The cache receives the message even when it is null.
		LastMessageCache.getInstance().putMessage(contact, msg);
	}
}
