/*
 * Singleton that maps each conversation Contact to its list of DetailEntity items. The add methods
 * only build a Contact for the current user with the matching type and return it. The map gets an
 * entry only when getContactDetailEntitys first sees that contact.
 */
package com.nd.android.u.chat.data;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.message.DetailEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactQueue {
	private static final String TAG = "ContactQueue";
	private static ContactQueue instance = new ContactQueue();	
	private Map<Contact, List<DetailEntity>> mMsgMap = new HashMap<Contact, List<DetailEntity>>();

	public static ContactQueue getInstance(){
		if(instance == null){
			instance = new ContactQueue();
		}
		return instance;
	}
	
	public void clear(){
		// Drops every contact and its list.
		mMsgMap.clear();
	}


	public void clearRecentList(){
	}

	private ContactQueue(){
	}


	public Contact addUserContact(long fid){
		Contact contact = new Contact();
		contact.setFid(fid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.FRIENDTYPE);
		return contact;
	}

	public Contact addGroupContact(long gid){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.GROUPTYPE);
		return contact;
	}

	public Contact addClassGroupContact(long gid){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.CLASSGROUPTYPE);
		return contact;
	}

	public Contact addDepartGroupContact(long gid){
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.DEPARTGROUPTYPE);
		return contact;
	}
	
	public boolean removeContactData(Contact contact){
		// Overwrites the caller's contact uid with the current user's before the lookup; the entry
		// is emptied, not removed, and the result is true either way.
		contact.setUid(ChatConfiguration.mUid);
		 if (mMsgMap.containsKey(contact) && mMsgMap.get(contact)!=null) {
			 mMsgMap.get(contact).clear();
		 }
		 return true;
	}
	
	public List<DetailEntity> getContactDetailEntitys(Contact contact){
		List<DetailEntity> list = null;
		// A null contact returns null and leaves the map untouched.
		if(contact == null) 
			list = null;
		else if (mMsgMap.containsKey(contact)) {
			list = mMsgMap.get(contact);
		} else {
			// The first lookup stores a new empty list, so later calls return the same list
			// object.
			list = new ArrayList<DetailEntity>();
			mMsgMap.put(contact, list);
		}
		return list;
	}

	public Contact addDiscussion(long gid) {
			Contact contact = new Contact();
			contact.setGid(gid);
			contact.setUid(ChatConfiguration.mUid);
			contact.setType(Contact.DISCUSSIONTYPE);
			return contact;
	}
}
