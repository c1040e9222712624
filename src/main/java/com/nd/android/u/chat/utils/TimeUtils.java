package com.nd.android.u.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them.
 */
public class TimeUtils {

	/** type 1: "HH:mm" for today, else "MM-dd HH:mm"; other types "yyyy-MM-dd HH:mm". */
	public static String parseDate(Date date, int type) {
		String pattern = "yyyy-MM-dd HH:mm";
		if (type == 1) {
			Calendar then = Calendar.getInstance();
			then.setTime(date);
			Calendar now = Calendar.getInstance();
			boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
			pattern = today ? "HH:mm" : "MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
