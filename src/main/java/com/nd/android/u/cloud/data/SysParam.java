package com.nd.android.u.cloud.data;

/**
 * How far each background sync has got (0 not yet, 1 done or running, 2 failed) and the
 * permissions the server granted, for the signed-in user.
 */
public class SysParam {
	private static final SysParam instance = new SysParam();
	private int obtainApp;
	private int obtainGroup;
	private int obtainUnitContact;
	private int obtainFriend;
	private int obtainUpdateTime;
	private int obtainSendMultiMsgPerm;
	private int sendMulitMsgPerm;

	private SysParam() {
	}

	public static SysParam getInstance() {
		return instance;
	}

	/** Back to the state before any sync (logout). */
	public synchronized void clear() {
		obtainApp = 0;
		obtainGroup = 0;
		obtainUnitContact = 0;
		obtainFriend = 0;
		obtainUpdateTime = 0;
		obtainSendMultiMsgPerm = 0;
		sendMulitMsgPerm = 0;
	}

	/** Whether the contact tree must be counted anew: the unit contacts have been synced since. */
	public synchronized boolean isCalculate() {
		return obtainUnitContact == 1;
	}

	public synchronized int getObtainApp() {
		return obtainApp;
	}

	public synchronized void setObtainApp(int obtainApp) {
		this.obtainApp = obtainApp;
	}

	public synchronized int getObtainGroup() {
		return obtainGroup;
	}

	public synchronized void setObtainGroup(int obtainGroup) {
		this.obtainGroup = obtainGroup;
	}

	public synchronized int getObtainUnitContact() {
		return obtainUnitContact;
	}

	public synchronized void setObtainUnitContact(int obtainUnitContact) {
		this.obtainUnitContact = obtainUnitContact;
	}

	public synchronized int getObtainFriend() {
		return obtainFriend;
	}

	public synchronized void setObtainFriend(int obtainFriend) {
		this.obtainFriend = obtainFriend;
	}

	public synchronized int getObtainUpdateTime() {
		return obtainUpdateTime;
	}

	public synchronized void setObtainUpdateTime(int obtainUpdateTime) {
		this.obtainUpdateTime = obtainUpdateTime;
	}

	public synchronized void setObtainSendMultiMsgPerm(int obtainSendMultiMsgPerm) {
		this.obtainSendMultiMsgPerm = obtainSendMultiMsgPerm;
	}

	/** 1: the user may send a message to many at once. */
	public synchronized int getSendMulitMsgPerm() {
		return sendMulitMsgPerm;
	}

	public synchronized void setSendMulitMsgPerm(int sendMulitMsgPerm) {
		this.sendMulitMsgPerm = sendMulitMsgPerm;
	}
}
