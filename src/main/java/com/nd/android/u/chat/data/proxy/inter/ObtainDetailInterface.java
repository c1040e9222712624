/*
 * Declares the lookups a chat layer can call to resolve display details: user names, signatures
 * and remarks by uid; group names and keys from a gid, department id or class id; class ids and
 * types; group notices; and app names. It also declares checks on contact info and on permission
 * to send multi-recipient messages. The two has-local methods return nothing and take an
 * ImsMessage, so any result must come back through that message or a side effect.
 */
package com.nd.android.u.chat.data.proxy.inter;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.message.ImsMessage;

import java.util.ArrayList;

public interface ObtainDetailInterface {
	boolean getBackgroundMsg();
	
	public boolean validateContactInfo(Contact contact); 
	
	public boolean hasContactDetail(Contact contact); 
	
	public String getUserName(long uid);
	
	public ArrayList<ChatGroup> getUserGroups();
	
	public String getUserSignature(long uid);
	
	public String getUserComment(long uid);
	
	public String getGroupNameByDeptid(long deptid);
	
	public String getGroupNameByClassid(long classid);
	
	public int getClassidByGid(long gid);
	
	public int getClassTypeByGid(long gid);
	
	public String getGroupNameByGid(long gid);
	
	public void hasLocalGroupInfo(long gid, int classType, ImsMessage ims);
	
	public void hasLocalUserInfo(long u91Id, ImsMessage ims);
	
	public long getGidByClassid(int classid, int classType);
	
	public String getAppName(int appId, String code);
	
	public String getGroupNotice(long classid);
	
	public String getGroupKeyByGid(long gid);
	
	public boolean hasSendMultiMsgPerm();
	
	public int getDeptidByGid(long gid);
	
	public String getDepartGroupKey(long deptid);
}
