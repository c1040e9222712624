/*
 * Shows and clears a single status-bar notification for background work through static methods.
 * Both methods use the same fixed ID, so each new message replaces the one before it, and
 * clearNotify removes whatever is showing.
 */
package com.nd.android.u.weibo.buss;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.nd.android.u.oap.zxedu.R;

import java.util.Date;

/**
 * 后台任务提示信息Notification管理器
 * 
 * 
 */
public class NotificationMng {
    /**
     * 后台任务提示信息ID
     */
    private static final int NOTIFY_ID = 123333333;
    @SuppressWarnings("unused")
    private static Date lastNotifyTime;
    /**
     * Each method fetches this service again from its own Context before using it, so neither call
     * depends on an earlier one.
     */
    private static NotificationManager mNotificationManager = null;

    /**
     * 清除后台任务提示消息
     */
    public static void clearNotify(Context context) {
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(NOTIFY_ID);
    }

    /**
     * 显示后台任务提示消息
     * 
     * @param strContad
     *            消息内容
     */
    public static void showNotifyOnBar(Context context, String strContad,
            Intent intent) {
        int onbarIcon = R.drawable.uu;

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification mNotification = new Notification(onbarIcon, strContad,
                System.currentTimeMillis());
        // Auto-cancel removes the notification when the user taps it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews mNotifyView = new RemoteViews(context.getPackageName(),
                R.layout.notification_view);

        mNotifyView.setTextViewText(R.id.message, strContad);
        // A maximum of 0 with the indeterminate flag set shows a moving bar instead of a fill
        // level.
        mNotifyView.setProgressBar(R.id.progress_bar, 0, 0, true);
        mNotification.contentView = mNotifyView;

        // With no target given, an empty Intent is used so that a PendingIntent can still be
        // built.
        if (null == intent)
            intent = new Intent();

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);// 点击状态栏的图标出现的详细信息
        mNotification.contentIntent = contentIntent;

        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

}
