package com.nd.android.u.api.util;

/** The app's log: the same calls as android.util.Log. */
public class Log {
	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, msg);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
