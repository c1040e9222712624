package com.nd.android.u.chat;

import android.content.Context;

import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.image.ProfileImageCacheManager;
import com.nd.android.u.chat.message.MessageQueue;

/**
 * The chat module's setting, filled by the host (ChatModulerParam): the signed-in user (OAP uid,
 * unit, UAP uid and session) and the kind of client.
 */
public class ChatConfiguration {
	public static Context mContext;
	public static long mUid;
	public static int mUnitid;
	public static long mUapUid;
	public static String mSid;
	/** The OAP client: its group types are 0 (normal) and 10 (department). */
	public static boolean isOAPClinet = true;
	private static ProfileImageCacheManager mProfileImageCacheManager;

	/** The cache of the chat's pictures (sent, received, collected). */
	public static synchronized ProfileImageCacheManager getmProfileImageCacheManager() {
		if (mProfileImageCacheManager == null) {
			mProfileImageCacheManager = new ProfileImageCacheManager();
		}
		return mProfileImageCacheManager;
	}

	/** The user signed out: the user and the chats kept in memory are forgotten. */
	public static void clear() {
		mUid = 0;
		mUnitid = 0;
		mUapUid = 0;
		mSid = null;
		clearMemory();
	}

	/** Deletes every stored chat (records, recent contacts, collected images) of the device. */
	public static void clearAllUserChatHistory() {
		UDatabase.getInstance(mContext).clearData();
		clearMemory();
	}

	private static void clearMemory() {
		RecentContacts.getInstance().clearList(false);
		MessageQueue.getInstance().clear();
		LastMessageCache.getInstance().clear();
		ContactQueue.getInstance().clear();
	}
}
