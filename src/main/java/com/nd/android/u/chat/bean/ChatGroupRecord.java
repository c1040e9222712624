/*
 * Holds one stored group message as plain fields with getters and setters. The creation time is
 * the only field that is converted: it is kept as whole seconds in an int, the int setter stores
 * its argument as is, and the long setter takes milliseconds.
 */
package com.nd.android.u.chat.bean;

import java.io.Serializable;

/**
 * A stored group chat message (uu_chatgrouprecord) of the user uid in the group gid.
 */
public class ChatGroupRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private long uid;
	private long uidFrom;
	private long msgid;
	/**
	 * The group id is kept as a String, unlike the numeric ids beside it.
	 */
	private String gid;
	private int groupType;
	private int type;
	private int ifRead;
	private int extraflag;
	private String message;
	private String msgseq;
	private int createdAt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUidFrom() {
		return uidFrom;
	}

	public void setUidFrom(long uidFrom) {
		this.uidFrom = uidFrom;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * The getter is spelled getGrouptype while the setter is setGroupType, and callers must use
	 * those exact spellings.
	 */
	public int getGrouptype() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIfRead() {
		return ifRead;
	}

	public void setIfRead(int ifRead) {
		this.ifRead = ifRead;
	}

	public int getExtraflag() {
		return extraflag;
	}

	public void setExtraflag(int extraflag) {
		this.extraflag = extraflag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgseq() {
		return msgseq;
	}

	public void setMsgseq(String msgseq) {
		this.msgseq = msgseq;
	}

	/** Seconds. */
	public int getCreatedAt() {
		return createdAt;
	}

	/** Seconds. */
	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	/** Milliseconds, kept as seconds. */
	public void setCreatedAt(long createdAt) {
		// Integer division drops the leftover milliseconds, so 1999 becomes 1. An int argument
		// selects the seconds overload instead, so a millisecond value passed as an int is stored
		// unchanged.
		this.createdAt = (int) (createdAt / 1000);
	}
}
