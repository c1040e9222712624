package com.nd.android.u.chat.data.proxy;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;

/**
 * Whether an app's messages are shown to the user: the reminder the user can turn off on the
 * app's settings screen (AppSettingActivity's preference "uid-appid-code", on by default).
 */
public class MessageHandlerProxy {
	private static MessageHandlerProxy instance = new MessageHandlerProxy();

	private MessageHandlerProxy() {
	}

	public static MessageHandlerProxy getInstance() {
		return instance;
	}

	public boolean isPromptAppMessage(int appid, String code) {
		String key = ChatConfiguration.mUid + "-" + appid + "-" + (code == null ? "" : code);
		return SharedPreferenceHelper.getInstance(ChatConfiguration.mContext).loadBooleanKey(key, true);
	}
}
