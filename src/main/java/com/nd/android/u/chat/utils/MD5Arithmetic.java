package com.nd.android.u.chat.utils;

import com.nd.rj.common.util.ComfunHelp;

/**
 * MD5 digests, as lower-case hex text.
 */
public class MD5Arithmetic {

	public static String getMd5(String text) {
		return ComfunHelp.Md5Digest(text, false);
	}
}
