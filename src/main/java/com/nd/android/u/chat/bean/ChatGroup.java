/*
 * Identifies a chat group by key and type; the codes for normal and department groups depend on
 * the client configuration flag.
 */
package com.nd.android.u.chat.bean;

import com.nd.android.u.chat.ChatConfiguration;

public class ChatGroup {
	private String groupKey;
	private int	groupType;

	public ChatGroup(){

	}

	public ChatGroup(String groupKey, int groupType){
		this.groupKey = groupKey;
		this.groupType = groupType;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public static int getDiscussionGroupType(){
		return 2;
	}

    public static int getNormalGroupType(){
    	if(ChatConfiguration.isOAPClinet) {
			return 0;
		} else {
			return 4096;
		}
	}

	public static int getDepartGroupType() {
		if (ChatConfiguration.isOAPClinet) {
			return 10;
		} else {
			return 5106;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ChatGroup) {
			ChatGroup another = (ChatGroup)o;
			// Equal only when the types match and this key is non-null and equals the other's key,
			// so two groups with null keys are never equal; a non-ChatGroup argument falls back to
			// identity.
			return groupType == another.groupType && (groupKey != null && groupKey.equals(another.getGroupKey()));
		}
	    return super.equals(o);
	}

	@Override
	public int hashCode() {
	    return super.hashCode();
	}

	
	public String getGroupKeyPre(){
		// Prefixes the key with the current user id, e.g. uid 5 and key abc give 5-abc.
		return ChatConfiguration.mUid + "-" + groupKey;
	}
}
