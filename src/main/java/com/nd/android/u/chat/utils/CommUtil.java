package com.nd.android.u.chat.utils;

/**
 * The chat module's small helpers: the app's (network state, unique ids) and time spans.
 */
public class CommUtil extends com.nd.android.u.cloud.helper.utils.CommUtil {

	/** Whole minutes from the earlier time to the later one (milliseconds). */
	public static long getMinutesTween(long later, long earlier) {
		return (later - earlier) / 60000;
	}
}
