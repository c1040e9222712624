package com.nd.android.u.helper.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nd.android.u.cloud.helper.utils.CommUtil;

/**
 * Helpers of the IM connection: the network check and the keep-alive alarm, which wakes the
 * receiver class with the keep-alive action at a fixed interval so that the connection is kept
 * (or made again).
 */
public class IMSUtils {

	/** True when the device has a connected network. */
	public static boolean JudgeNetWorkStatus() {
		return CommUtil.JudgeNetWorkStatus();
	}

	public static void startKeepAlives(Context context, Class<?> receiver, String action, long intervalMs) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMs,
				intervalMs, keepAlive(context, receiver, action));
	}

	public static void stopKeepAlives(Context context, Class<?> receiver, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(keepAlive(context, receiver, action));
	}

	private static PendingIntent keepAlive(Context context, Class<?> receiver, String action) {
		Intent intent = new Intent(context, receiver);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
