package com.nd.android.u.cloud.helper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.CommonSettingConfig;
import com.nd.android.u.cloud.data.GlobalVariable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/** Shared checks and small conversions: network state, phone and mail formats, ids, dates. */
public class CommUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final AtomicLong lastId = new AtomicLong();

	/** Whether a network connection is up. */
	public static boolean JudgeNetWorkStatus() {
		ConnectivityManager cm = (ConnectivityManager) OapApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text.trim()).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** A new unique id text. */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A new number, unique in this process and growing with the time (milliseconds). */
	public static long generateLong() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastId.get();
			long next = Math.max(now, last + 1);
			if (lastId.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	/**
	 * Whether now lies in the time of day the common settings allow messages to be received
	 * (receive start to receive end, both included).
	 */
	public static boolean isBetweenPeriod() {
		CommonSettingConfig config = GlobalVariable.getInstance().getCommonconfig();
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int start = config.getReceivestart_hour() * 60 + config.getReceivestart_minute();
		int end = config.getReceiveend_hour() * 60 + config.getReceiveedn_minute();
		return start <= end ? (start <= minute && minute <= end) : (minute >= start || minute <= end);
	}

	public static String getCurrentDateTime(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** text split at separator; an empty text gives no parts. */
	public static String[] strBreak(String text, String separator) {
		if (text == null || text.length() == 0) {
			return new String[0];
		}
		return text.split(Pattern.quote(separator));
	}

	/** The number in text, or 0 when it is none. */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Deletes a folder with everything in it. */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
}
