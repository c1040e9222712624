package com.nd.android.u.chat.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.android.u.chat.ChatConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Tells the open screens what changed, by a local broadcast (ACTION) naming a command: the
 * screens' receivers (see dispatch) call their method handler_CMD_&lt;command&gt;, with the text
 * or bundle the broadcast carries when it has one. Commands: 31 new messages (refresh), the codes
 * of finished work (630, 631, 3011, 39 group members' status, 65063 member removed...), and
 * named ones (UserStatus, GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED, GROUP_MEMBER_REFRESH,
 * RemoveGroup, AvatarChange, IdentityExpired).
 */
public class SendBroadcastMsg {
	public static final String ACTION = "com.nd.android.u.oap.zxedu.CHAT_CMD";
	public static final String EXTRA_CMD = "cmd";
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_BUNDLE = "bundle";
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
		send(new Intent(ACTION).putExtra(EXTRA_CMD, cmd));
	}

	public void sendNotifyCmd(String cmd, String text) {
		send(new Intent(ACTION).putExtra(EXTRA_CMD, cmd).putExtra(EXTRA_TEXT, text));
	}

	public void sendNotifyCmd(String cmd, Bundle bundle) {
		send(new Intent(ACTION).putExtra(EXTRA_CMD, cmd).putExtra(EXTRA_BUNDLE, bundle));
	}

	private void send(Intent intent) {
		if (ChatConfiguration.mContext != null) {
			LocalBroadcastManager.getInstance(ChatConfiguration.mContext).sendBroadcast(intent);
		}
	}

	/**
	 * Calls the target's public handler_CMD_&lt;cmd&gt; for a broadcast of ACTION: the one taking
	 * the broadcast's text (or bundle) when it carries one and the target has it, else the one
	 * without arguments. A target without the method ignores the command.
	 */
	public static void dispatch(Object target, Intent intent) {
		String name = "handler_CMD_" + intent.getStringExtra(EXTRA_CMD);
		Object arg = intent.hasExtra(EXTRA_TEXT) ? intent.getStringExtra(EXTRA_TEXT) : intent.getBundleExtra(EXTRA_BUNDLE);
		try {
			Method m = null;
			if (arg != null) {
				try {
					m = target.getClass().getMethod(name, arg instanceof String ? String.class : Bundle.class);
				} catch (NoSuchMethodException e) {
					arg = null;
				}
			}
			if (m == null) {
				m = target.getClass().getMethod(name);
			}
			if (arg == null) {
				m.invoke(target);
			} else {
				m.invoke(target, arg);
			}
		} catch (NoSuchMethodException e) {
			// the screen doesn't handle this command
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(name, e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(name, cause);
		}
	}
}
