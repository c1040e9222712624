package com.nd.android.u.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM connection's state: whether the user is online or logging in, the user's status, the
 * sends waiting for their ack (wseq to the message's generateId), the group edits waiting for
 * the server's "info changed" event ("gid,type"), and the session's validity.
 */
public class IMSGlobalVariable {
	private static IMSGlobalVariable instance = new IMSGlobalVariable();

	private volatile boolean online;
	private volatile boolean loginingFlag;
	private volatile boolean dealMsglist;
	private volatile int statusId;
	private int nextStatusId = 1;
	private long sidStartValidTime;
	private boolean failOapHeart;
	private boolean identityExpired;
	private final Map<Integer, String> wsqMap = new ConcurrentHashMap<Integer, String>();
	private final List<String> fackBackList = Collections.synchronizedList(new ArrayList<String>());

	private IMSGlobalVariable() {
	}

	public static IMSGlobalVariable getInstance() {
		return instance;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isLoginingFlag() {
		return loginingFlag;
	}

	public void setLoginingFlag(boolean loginingFlag) {
		this.loginingFlag = loginingFlag;
	}

	public void setDealMsglist(boolean dealMsglist) {
		this.dealMsglist = dealMsglist;
	}

	public Map<Integer, String> getWsqMap() {
		return wsqMap;
	}

	public List<String> getFackBackList() {
		return fackBackList;
	}

	public long getSidStartValidTime() {
		return sidStartValidTime;
	}

	public void setSidStartValidTime(long sidStartValidTime) {
		this.sidStartValidTime = sidStartValidTime;
	}

	public void setFailOapHeart(boolean failOapHeart) {
		this.failOapHeart = failOapHeart;
	}

	public boolean isIdentityExpired() {
		return identityExpired;
	}

	public void setIdentityExpired(boolean identityExpired) {
		this.identityExpired = identityExpired;
	}

	/** 0 is offline. */
	public int getStatusId() {
		return statusId;
	}

	/** A status other than offline is remembered as the one to log in with next time. */
	public void setStatusId(int statusId) {
		this.statusId = statusId;
		if (statusId != 0) {
			nextStatusId = statusId;
		}
	}

	public int getNextStatusId() {
		return nextStatusId;
	}
}
