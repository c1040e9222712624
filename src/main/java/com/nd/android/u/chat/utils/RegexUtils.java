package com.nd.android.u.chat.utils;

import java.util.regex.Pattern;

/**
 * Text format checks.
 */
public class RegexUtils {
	private static final Pattern NUMERIC = Pattern.compile("\\d+");

	/** Only digits (at least one). */
	public static boolean isNumeric(String text) {
		return text != null && NUMERIC.matcher(text).matches();
	}
}
