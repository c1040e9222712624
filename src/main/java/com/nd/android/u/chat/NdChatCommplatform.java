/*
 * Starts ChatActivity with a Bundle that names one conversation. Each open method passes its id
 * under its own key ("fid", "gid", "deptid" or "classid"), and only the discussion variant also
 * adds a group type. The class also keeps two static listeners that the host sets and the chat
 * screens read; both stay null until set.
 */
package com.nd.android.u.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.data.proxy.inter.ChatActivityRightBtnOnClickListenerInterface;
import com.nd.android.u.chat.event.FaceOnClickListener;
import com.nd.android.u.chat.ui.ChatActivity;

/**
 * The chat module's entry for the host: opens a conversation with a user, a group, a department,
 * a class or a discussion group, and holds the host's click handlers the chat screens call.
 */
public class NdChatCommplatform {
	private static FaceOnClickListener faceOnClickListener;
	private static ChatActivityRightBtnOnClickListenerInterface rightBtnOnClickListener;

	public static void openConversationByUser(long fid, Context context) {
		// A group type of -1 means no "grouptype" extra is added.
		open(context, "fid", fid, -1);
	}

	public static void openConversationByGroup(long gid, Context context) {
		open(context, "gid", gid, -1);
	}

	public static void openConversationByDepartGroup(long deptid, Context context) {
		open(context, "deptid", deptid, -1);
	}

	public static void openConversationByClassGroup(long classGid, Context context) {
		open(context, "classid", classGid, -1);
	}

	public static void openConversationByDiscussion(long gid, Context context) {
		// Discussions share the "gid" key with ordinary groups, and the "grouptype" extra is what
		// tells them apart.
		open(context, "gid", gid, ChatGroup.getDiscussionGroupType());
	}

	public static void goToActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static FaceOnClickListener getFaceOnClickListener() {
		return faceOnClickListener;
	}

	public static void setFaceOnClickListener(FaceOnClickListener listener) {
		faceOnClickListener = listener;
	}

	public static ChatActivityRightBtnOnClickListenerInterface getRightBtnOnClickListener() {
		return rightBtnOnClickListener;
	}

	public static void setRightBtnOnClickListener(ChatActivityRightBtnOnClickListenerInterface listener) {
		rightBtnOnClickListener = listener;
	}

	private static void open(Context context, String key, long id, int groupType) {
		Bundle bundle = new Bundle();
		bundle.putLong(key, id);
		if (groupType != -1) {
			bundle.putInt("grouptype", groupType);
		}
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtras(bundle);
		// A non-Activity context, such as a service or the application, can only start an activity
		// with FLAG_ACTIVITY_NEW_TASK. From an activity, the chat opens in the caller's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
