/*
 * Keeps the display density in one shared instance, built by the first getInstance call from that
 * call's context; later calls return it and ignore their context.
 */
package com.nd.android.u.chat.utils;

import android.content.Context;

/**
 * The display's measures.
 */
public class MySystemParams {
	private static MySystemParams instance;
	/** The density: pixels per density-independent pixel. */
	public final float scale;

	private MySystemParams(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
	}

	public static synchronized MySystemParams getInstance(Context context) {
		if (instance == null) {
			instance = new MySystemParams(context);
		}
		return instance;
	}
}
