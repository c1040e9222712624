/*
 * Key for one conversation of the current user, built from the owner uid, friend fid, group gid,
 * type, and the class, teacher and app fields; the cache and queue classes use it as a HashMap
 * key. Equality covers those fields but not _id or time. Because hashCode is a constant, any of
 * these fields can change without breaking lookups.
 */
package com.nd.android.u.chat.bean;

import com.nd.android.u.chat.ChatConfiguration;

import java.io.Serializable;
import java.util.Date;

/**
 * 此对象是为了加载聊天记录 
 */
public class Contact implements Serializable{
	public final static int FRIENDTYPE = 0;
	public final static int GROUPTYPE = 1;
	public final static int DEPARTGROUPTYPE = 2;
	public final static int CLASSGROUPTYPE = 3;
	public final static int DISCUSSIONTYPE = 4;
	public final static int SYSTEMMSGTYPE = -1;
	public final static int APPTYPE = 100;//单聊按app code划分type
	private int _id;
	private long uid ;
	private long fid ;
	private long gid ;
	private Date time;
	private int classid;
	private int classType;
	/**
	 * The constants above also allow 4 for discussion, -1 for system messages and 100 for app
	 * chats.
	 */
	private int type;//0 friend  1 group  2 Department Group 3 CLASSGROUPTYPE
	private int teacherType;
	private String code;
	private int appid;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public long getFid() {
		return fid;
	}
	public void setFid(long fid) {
		this.fid = fid;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	/**
	 * Alias of get_id/set_id over the same _id field.
	 */
	public int getId() {
		return _id;
	}
	public void setId(int id) {
		this._id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getGid() {
		return gid;
	}
	public void setGid(long gid) {
		this.gid = gid;
	}
	public String getGroupKey(){
		// Friend contacts give an empty key; every other type gives gid in decimal, e.g. gid 42
		// gives 42.
		return type == 0? "": gid + "";
	}
	public boolean equals(Object o) {
		if (o instanceof Contact) {
			Contact rc = (Contact) o;
			// Reads code through getCode, which turns null into an empty string, so a null code
			// equals an empty one and the comparison never fails on it.
			return rc.getUid() == this.getUid()&&
					rc.getFid() == this.getFid()&&
						rc.getGid() == this.getGid()&&
							rc.getClassid()==this.getClassid()&&
								rc.getClassType()==this.getClassType()&&
									rc.getType()==this.getType() &&
									rc.getAppid()==this.getAppid() &&
										rc.getCode().equals(this.getCode())&&
											rc.getTeacherType()==this.getTeacherType();
		}
		return false;
	}
	public int hashCode(){
		// Every contact hashes to 0, so HashMap lookups rely on equals alone.
		return 0;
	}
	public int getClassid() {
		return classid;
	}	
	public int getClassType() {
		return classType;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	public void setClassType(int classType) {
		this.classType = classType;
	}
	public int getTeacherType() {
		return teacherType;
	}
	public void setTeacherType(int teacherType) {
		this.teacherType = teacherType;
	}
	@Override
	public String toString() {
		String out ="";
		out=String.format("mUid=%s,mFid =%s,mGid=%s,type=%s,mClassid=%s,mClassType=%s,mcode=%s,mappid=%s", uid,fid,gid,type,classid,classType,code,appid);
		return out;
	}
	public String getGroupKeyPre(){
		return ChatConfiguration.mUid + "-" + getGroupKey();
	}
	public boolean isGroupType(){
		// Any nonzero type counts, including the system and app types.
		return type!=0;
	}
	public String getCode() {
		if(code == null){
			this.code = "";
		}
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	
	
}
