package com.nd.android.u.chat.utils;

/**
 * Converts between pixels and density-independent pixels.
 */
public class DisplayUtil {

	/** scale: the display's density (MySystemParams.scale). */
	public static int px2dip(float px, float scale) {
		return (int) (px / scale + 0.5f);
	}
}
