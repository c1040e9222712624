package com.nd.android.u.chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the chat database keeps them in text.
 */
public class DateTimeHelper {
	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" };

	/** The time of "yyyy-MM-dd HH:mm:ss[.SSS]"; the epoch when the text is none of these. */
	public static Date parseDateTimeFromSqlite(String text) {
		for (String format : FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return new Date(0);
	}
}
