/*
 * Forwards each question to the one ObtainDetailInterface the host installs, and holds no answers
 * itself. Until setObtainDetailInterface runs, every method call throws NullPointerException. A
 * later set replaces the earlier interface for all callers.
 */
package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.data.proxy.inter.ObtainDetailInterface;
import com.nd.android.u.chat.message.ImsMessage;

import java.util.ArrayList;

/**
 * Passes the chat module's questions about users, groups and apps to the host's answer, which the
 * host sets at start (ChatModulerParam).
 */
public class ObtainDetailProxy {
	private static ObtainDetailProxy instance = new ObtainDetailProxy();
	private ObtainDetailInterface detail;

	private ObtainDetailProxy() {
	}

	public static ObtainDetailProxy getInstance() {
		return instance;
	}

	public void setObtainDetailInterface(ObtainDetailInterface detail) {
		this.detail = detail;
	}

	public String getUserName(long uid) {
		return detail.getUserName(uid);
	}

	public String getGroupNameByGid(long gid) {
		return detail.getGroupNameByGid(gid);
	}

	public String getAppName(int appid, String code) {
		return detail.getAppName(appid, code);
	}

	public ArrayList<ChatGroup> getUserGroups() {
		return detail.getUserGroups();
	}

	/**
	 * Returns nothing, so any result reaches the caller through the host's implementation.
	 */
	public void hasLocalUserInfo(long uid, ImsMessage msg) {
		detail.hasLocalUserInfo(uid, msg);
	}

	public void hasLocalGroupInfo(long gid, int type, ImsMessage msg) {
		detail.hasLocalGroupInfo(gid, type, msg);
	}
}
