/*
 * Holds one sent short-message row as plain fields with getters and setters and no loading or
 * checks of its own, so every value comes from whoever fills it through the setters.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 已发短消息 (uu_messageinfo 的一行).
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int msgtype;
	private String msg;
	/**
	 * getTime returns this Date object itself and setTime stores the caller's object, so changing
	 * that Date later changes the time held here.
	 */
	private Date time;
	/**
	 * sucnum, totalnum and failednum are independent ints; nothing here keeps them consistent with
	 * each other.
	 */
	private int sucnum;
	private int totalnum;
	private String sendtoname;
	/**
	 * receiver_ids is kept as one String, in whatever list format the caller uses.
	 */
	private String receiver_ids;
	private int failednum;
	private int issuccess;
	private int receiveradmit;
	private int isRead;
	private int replynum;
	private String smsid;
	/**
	 * selfuid is a boxed Long, so it is null until set, and assigning getSelfuid() to a long while
	 * it is null throws NullPointerException.
	 */
	private Long selfuid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getSucnum() {
		return sucnum;
	}

	public void setSucnum(int sucnum) {
		this.sucnum = sucnum;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public String getSendtoname() {
		return sendtoname;
	}

	public void setSendtoname(String sendtoname) {
		this.sendtoname = sendtoname;
	}

	public String getReceiver_ids() {
		return receiver_ids;
	}

	public void setReceiver_ids(String receiver_ids) {
		this.receiver_ids = receiver_ids;
	}

	public int getFailednum() {
		return failednum;
	}

	public void setFailednum(int failednum) {
		this.failednum = failednum;
	}

	public int getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(int issuccess) {
		this.issuccess = issuccess;
	}

	public int getReceiveradmit() {
		return receiveradmit;
	}

	public void setReceiveradmit(int receiveradmit) {
		this.receiveradmit = receiveradmit;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getReplynum() {
		return replynum;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public String getSmsid() {
		return smsid;
	}

	public void setSmsid(String smsid) {
		this.smsid = smsid;
	}

	public Long getSelfuid() {
		return selfuid;
	}

	public void setSelfuid(Long selfuid) {
		this.selfuid = selfuid;
	}
}
