package com.nd.android.u.chat.utils;

/**
 * Text checks for display.
 */
public class TextHelper {

	/** Null, empty or only blanks. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** The text to show: "" for null, line breaks as blanks. */
	public static String getFliteStr(String text) {
		return text == null ? "" : text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
	}
}
