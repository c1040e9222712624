/*
 * Keeps one status-bar notice, under a fixed id, in step with the count of unread messages in
 * MessageQueue. notifyMsg and callbackSetNotiType both go through show, which cancels the notice
 * when the count is zero and otherwise rebuilds it; they differ only in whether an update may
 * alert again. Nothing happens while ChatConfiguration.mContext is null.
 */
package com.nd.android.u.chat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.cloud.activity.MainFrameActivty;

/**
 * The status-bar notice of unread messages: how many wait (MessageQueue); a tap opens the main
 * screen.
 */
public class NotificationMsg {
	private static final int ID = 1;
	private static final String CHANNEL = "chat";
	private static NotificationMsg instance = new NotificationMsg();

	private NotificationMsg() {
	}

	public static NotificationMsg getInstance() {
		return instance;
	}

	/** New messages came: the notice shows their count. */
	public void notifyMsg() {
		show(true);
	}

	public void cancelNotify() {
		NotificationManager nm = manager();
		if (nm != null) {
			nm.cancel(ID);
		}
	}

	/** Messages were read: the notice shows what is left, quietly, or goes. */
	public void callbackSetNotiType() {
		show(false);
	}

	private void show(boolean alert) {
		NotificationManager nm = manager();
		if (nm == null) {
			return;
		}
		int count = MessageQueue.getInstance().getMessageCount();
		// Zero unread: the notice is removed instead of showing 0.
		if (count == 0) {
			nm.cancel(ID);
			return;
		}
		Context context = ChatConfiguration.mContext;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// On API 26 and up a notice needs a channel; creating one that already exists leaves
			// it as it is.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(context, MainFrameActivty.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(count + "条新消息")
				.setNumber(count)
				.setOnlyAlertOnce(!alert)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(ID, builder.build());
	}

	private static NotificationManager manager() {
		Context context = ChatConfiguration.mContext;
		return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
