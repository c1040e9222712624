/*
 * Static map from Contact to the latest ImsMessage of that conversation, loaded through the chat
 * record DAOs on a miss. getLastMessage serves a cached entry or falls through to
 * getLastMessageByDB, which queries by contact type and caches whatever it finds, null included.
 * Writers store messages under contacts stamped with the current uid. setFailLastMessageCache
 * flags a cached message by its generate id.
 */
package com.nd.android.u.chat.data;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 最近消息缓存
 *
 */
public class LastMessageCache {
	private static final String TAG = "LastMessageCache";
	private static Map<Contact, ImsMessage> mCache = new HashMap<Contact, ImsMessage>();
	private static LastMessageCache instance = new LastMessageCache();
	
	private LastMessageCache(){		
	}
	public static LastMessageCache getInstance(){
		return instance;
	}
	
	public ImsMessage getLastMessage(Contact contact){
		ImsMessage last = null;
		if(contact != null ){
					// containsKey is true even for a cached null, so a contact whose last message
					// was null returns null here without a new DB query.
					last = (mCache.containsKey(contact))?mCache.get(contact):getLastMessageByDB(contact);
		}
	
		return last;		
	}
	
	public ImsMessage getLastMessageByUser(long fid ){
		Contact contact = new Contact();
		contact.setUid(ChatConfiguration.mUid);
		contact.setFid(fid);
		contact.setType(Contact.FRIENDTYPE);
		return getLastMessage(contact);		
	}
	
	public void  putMessage(Contact contact , ImsMessage msg){
		
		// The caller's contact uid is overwritten with the current user's before it becomes a key.
		contact.setUid(ChatConfiguration.mUid);
		 mCache.put(contact, msg);
	}
	

	public void putMessageByFid(long fid , ImsMessage msg) {		
		
		Contact contact = new Contact();
		contact.setFid(fid);
		contact.setUid(ChatConfiguration.mUid);
		contact.setType(Contact.FRIENDTYPE);
		
		 mCache.put(contact, msg);
	}
	/**
	 * 将该联系人的缓存消息置为空
	 *
	 * @return 始终为null
	 */
	public ImsMessage getLastSystemMessageByDB(Contact contact) {
		    ImsMessage omsMsg = null;
			// Because the key now exists, getLastMessage returns null for this contact without
			// querying until a message is put or clear runs.
			mCache.put(contact, omsMsg);
			return omsMsg;
	}

	
	public ImsMessage getLastMessageByDB(Contact contact){
		ImsMessage imsMsg = null;
		if(contact != null){
			// Types outside the listed cases query nothing and cache null.
			switch (contact.getType()) {
			case Contact.FRIENDTYPE:
				ChatRecord record = ChatDaoFactory.getInstance().getChatRecordDao().findLastMessage(ChatConfiguration.mUid, contact.getFid(),0);
				imsMsg = MessageHelper.convertMessage(record);
				
				break;
				
			case Contact.APPTYPE:
				ChatRecord recordByApp = ChatDaoFactory.getInstance().getChatRecordDao().findLastMessageByAPP(ChatConfiguration.mUid, Contact.APPTYPE, contact.getAppid(),contact.getCode());
				imsMsg = MessageHelper.convertMessageByApp(recordByApp);
				
				break;
				
			case Contact.SYSTEMMSGTYPE:

				ChatRecord sysRecord = ChatDaoFactory.getInstance().getChatRecordDao().findLastSystemMessage(ChatConfiguration.mUid);
				imsMsg = MessageHelper.convertMessage(sysRecord);
				
				break;
			case Contact.GROUPTYPE:
			case Contact.DEPARTGROUPTYPE:
			case Contact.DISCUSSIONTYPE:
			case Contact.CLASSGROUPTYPE:
				
				// The group types share one query keyed by the contact's group key, which is the
				// gid as a string.
				ChatGroupRecord gRecord = ChatDaoFactory.getInstance().getChatGroupRecordDao().findLastMessage(ChatConfiguration.mUid, contact.getGroupKey(), 0);
				imsMsg=MessageHelper.convertGroupMessage(gRecord);			
				
				break;
			}
		}
		// Runs even for a null contact, which HashMap stores under its null key.
		mCache.put(contact, imsMsg);	
		return imsMsg;		
	}
	/**
	 * 根据generateId将缓存中对应的最近消息标记为发送失败
	 * 
	 * @param generateId
	 */
	public void setFailLastMessageCache(String generateId) {
		if (generateId != null && !"".equals(generateId)) {
			Iterator<Map.Entry<Contact, ImsMessage>> iter = mCache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Contact, ImsMessage> entry = iter.next();
				ImsMessage msg = entry.getValue();
				// 如果缓存不存在,跳过
				if (msg == null) 
					continue;
				
				// Only the first cached message with this id is flagged; the flag is set on the
				// cached object itself and the loop stops.
				if (generateId.equals(msg.getGenerateId())) {
					msg.setExtraflag(32768);
					break;
				}
			}
		}
	}
	
	public void clear(){
		mCache.clear();
	}
		
}
