/*
 * Lazily created singleton holding shared chat state: a multptid string, a synchronized ImsMessage
 * list, the noAckMsgList strings, the group keys and two flags. Group keys are kept as ChatGroup
 * entries without duplicates, where a duplicate means the same key and type.
 */
package com.nd.android.u.chat.data;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.message.ImsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatGlobalVariable {
	private String multptid;
	private List<ImsMessage> omsMsgList;
	private ArrayList<ChatGroup> groupKeyList = new ArrayList<ChatGroup>();
	private static ChatGlobalVariable instance;
	/**
	 * Public, and also reachable through getNoAckMsgList, which rebuilds it as a synchronized list
	 * if it was set to null.
	 */
	public List<String> noAckMsgList = Collections.synchronizedList(new ArrayList<String>());
	//是否离开Activity
	private boolean isactivityonpause;
	//是否离线消息同步完毕
	private boolean isdaemon;
	
	public static ChatGlobalVariable getInstance(){
		if(instance==null){
			instance= new ChatGlobalVariable();
		}
		return instance;
	}
	
	private ChatGlobalVariable(){
		
	}
	
	public String getMultptid() {
		return multptid;
	}
	public void setMultptid(String multptid) {
		this.multptid = multptid;
	}
	public List<ImsMessage> getOmsMsgList() {
		if(omsMsgList==null){
			omsMsgList = Collections.synchronizedList(new ArrayList<ImsMessage>());
		}
		
		return omsMsgList;
	}

	public List<String> getNoAckMsgList() {
		if(noAckMsgList==null){
			noAckMsgList = Collections.synchronizedList(new ArrayList<String>());
		}
		return noAckMsgList;
	}

	public void addNormalGroupKey(String groupKey) {
		// Null or empty keys are ignored; the same key already held as a department group still
		// counts as new here, since the types differ.
		if(groupKey != null && !"".equals(groupKey)){
			ChatGroup group = new ChatGroup(groupKey, ChatGroup.getNormalGroupType());
			if(null != groupKeyList && !groupKeyList.contains(group)) {
				groupKeyList.add(group);
			}
		}
	}

	public void addDepartGroupKey(String groupKey) {
		if(groupKey != null && !"".equals(groupKey)){
			ChatGroup group = new ChatGroup(groupKey, ChatGroup.getDepartGroupType());
			if(null != groupKeyList && !groupKeyList.contains(group)) {
				groupKeyList.add(group);
			}
		}
	}

	public void clearAllGroupKeys() {
		if(null != groupKeyList) {
			groupKeyList.clear();
		}
	}

	public void removeGroupKey(String groupKey, int groupType) {
		if(groupKey != null && !"".equals(groupKey)){
			ChatGroup group = new ChatGroup(groupKey, groupType);
			if(null != groupKeyList && groupKeyList.contains(group)) {
				// ArrayList.remove(Object) drops the first entry that is equal by key and type.
				groupKeyList.remove(group);
			}
		}
	}


	/**
	 * Returns the live list, so callers' changes affect the stored keys.
	 */
	public ArrayList<ChatGroup> getGroupKeyList() {
		return groupKeyList;
	}

	public void setGroupKeyList(ArrayList<ChatGroup> groupKeyList) {
		// Once a null list is set, the add, remove and clear methods skip their work.
		this.groupKeyList = groupKeyList;
	}

	public boolean isIsactivityonpause() {
		return isactivityonpause;
	}

	public void setIsactivityonpause(boolean isactivityonpause) {
		this.isactivityonpause = isactivityonpause;
	}

	public boolean isIsdaemon() {
		return isdaemon;
	}

	public void setIsdaemon(boolean isdaemon) {
		this.isdaemon = isdaemon;
	}

}
