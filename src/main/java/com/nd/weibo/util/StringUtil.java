/*
 * Pulls the text of the first #topic# out of a string.
 */
package com.nd.weibo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * A topic is one or more characters other than '#', '|' or '.', with a '#' on each side.
	 */
	private static final Pattern HASHTAGS_PATTERN = Pattern.compile("#([^\\#|.]+)#");

	/**
	 * For "x #news# y #sport#" this returns "news". If there is no match, it returns an empty
	 * string.
	 */
	public static String getMatchTopic(String content) {
		String result = "";
		Matcher m = HASHTAGS_PATTERN.matcher(content);

		// Take the first #topic# and strip the enclosing '#' characters
		if (m.find()) {
			result = m.group();
			result = result.substring(1, result.length() - 1);
		}
		
		return result;
	}
}
