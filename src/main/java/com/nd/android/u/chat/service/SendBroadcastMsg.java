package com.nd.android.u.chat.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.cloud.ui.base.Activity;

/**
 * Tells the open screens what changed, by the app's command broadcast (Activity.ACTION_CMD): each
 * screen's handler_CMD_&lt;command&gt; is called, with the text or the bundle's values the
 * broadcast carries. Commands: 31 new messages (refresh), the codes of finished work (630, 631,
 * 3011, 39 group members' status, 65063 member removed...), and named ones (UserStatus,
 * GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED, GROUP_MEMBER_REFRESH, RemoveGroup, AvatarChange,
 * IdentityExpired).
 */
public class SendBroadcastMsg {
	private static SendBroadcastMsg instance = new SendBroadcastMsg();

	private SendBroadcastMsg() {
	}

	public static SendBroadcastMsg getInstance() {
		return instance;
	}

	/** New messages: lists and counts are shown again. */
	public void sendNotifyMsg() {
		sendNotifyCmd("31");
	}

	public void sendNotifyProcessComplete(int code) {
		sendNotifyCmd(String.valueOf(code));
	}

	/** The signed-in identity is no longer valid. */
	public void sendNotifyIdentityExpired() {
		sendNotifyCmd("IdentityExpired");
	}

	public void sendNotifyCmd(String cmd) {
		send(cmd(cmd));
	}

	public void sendNotifyCmd(String cmd, String text) {
		send(cmd(cmd).putExtra(Activity.EXTRA_DATA, text));
	}

	public void sendNotifyCmd(String cmd, Bundle bundle) {
		send(cmd(cmd).putExtras(bundle));
	}

	private static Intent cmd(String cmd) {
		return new Intent(Activity.ACTION_CMD).putExtra(Activity.EXTRA_CMD, cmd);
	}

	private void send(Intent intent) {
		if (ChatConfiguration.mContext != null) {
			LocalBroadcastManager.getInstance(ChatConfiguration.mContext).sendBroadcast(intent);
		}
	}
}
