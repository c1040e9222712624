/*
 * Holds one recipient's delivery result for a short message, as a serializable bean; besides the
 * plain accessors, getTime2 shortens the stored time string for display.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;

/**
 * 短消息的一个接收者的发送结果 (uu_smsquerydetail 的一行).
 */
public class SmsQueryDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private int status; // 1 发送成功
	private String phone;
	private String time;
	private int isread;
	private String smsid;
	private long selfuid;

	/** The send time without its seconds ("yyyy-MM-dd HH:mm"). */
	public String getTime2() {
		// Only strings longer than 16 characters are cut: a 19-character time keeps its first 16
		// characters, while a null time or one of 16 characters or fewer comes back unchanged.
		return time != null && time.length() > 16 ? time.substring(0, 16) : time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getSmsid() {
		return smsid;
	}

	public void setSmsid(String smsid) {
		this.smsid = smsid;
	}

	public long getSelfuid() {
		return selfuid;
	}

	public void setSelfuid(long selfuid) {
		this.selfuid = selfuid;
	}
}
