package com.nd.android.u.cloud.manager;

/**
 * Whether the user's feedback has answers he has not seen yet.
 */
public class SuggestManager {
	private static boolean sugguestPer;

	public static synchronized void setSugguestPer(boolean sugguestPer) {
		SuggestManager.sugguestPer = sugguestPer;
	}
}
