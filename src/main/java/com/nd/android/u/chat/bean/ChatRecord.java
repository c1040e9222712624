/*
 * Serializable bean for one chat message row: sender and receiver uids, message text and type,
 * group and approval data, read flag, creation time as an int, and an extra flag.
 */
package com.nd.android.u.chat.bean;

import java.io.Serializable;

public class ChatRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String tag = "ChatRecord";
	
	private int id;
	private long uid;
	private long uidFrom;   //this is the msgfrom in the msg
	private long msgid;
	private long uidTo;   //this is the msgto in the list
	private int approvalType;
	private int approvalResult;
	private String ApprovalStr;
	private int groupType;
	private int ifRead;
	private int type;
	private String msgseq;
	private String gid;
	private String message;
	private int createdAt;
	/**
	 * The upload callback sets this to -1 on failure and 0 on success.
	 */
	private int extraflag;

	public int getApprovalType() {
		return approvalType;
	}

	public int getApprovalResult() {
		return approvalResult;
	}

	public String getApprovalStr() {
		return ApprovalStr;
	}

	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}

	public void setApprovalResult(int approvalResult) {
		this.approvalResult = approvalResult;
	}

	public void setApprovalStr(String approvalStr) {
		ApprovalStr = approvalStr;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	/**
	 * Stores the value unchanged; an int argument always lands here, never in the long overload.
	 */
	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Converts milliseconds to seconds by truncating division before narrowing to int, e.g.
	 * 1,700,000,999 ms gives 1,700,000.
	 */
	public void setCreatedAt(long createdAt) {
		this.createdAt = (int)(createdAt / 1000);
	}

	/**
	 * 发送者Uid
	 * @return
	 */
	public long getUidFrom() {
		return uidFrom;
	}

	public void setUidFrom(long uidFrom) {
		this.uidFrom = uidFrom;
	}

	/**
	 * 接受者Uid
	 * @return
	 */
	public long getUidTo() {
		return uidTo;
	}

	/**
	 * The upload callback reuses one record and calls this once per recipient before each insert.
	 */
	public void setUidTo(long uidTo) {
		this.uidTo = uidTo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIfRead() {
		return ifRead;
	}

	public void setIfRead(int ifRead) {
		this.ifRead = ifRead;
	}	
	
	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}

	public static String getTag() {
		return tag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgseq() {
		return msgseq;
	}

	public void setMsgseq(String msgseq) {
		this.msgseq = msgseq;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public int getExtraflag() {
		return extraflag;
	}

	public void setExtraflag(int extraflag) {
		this.extraflag = extraflag;
	}
}
