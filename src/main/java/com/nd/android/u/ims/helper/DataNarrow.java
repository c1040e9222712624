package com.nd.android.u.ims.helper;

import java.nio.charset.Charset;

/**
 * Sizes of the data the IM commands carry on the wire (UTF-8).
 */
public class DataNarrow {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The byte length of the text in UTF-8; 0 for null. */
	public static int getStrUtflen(String str) {
		return str == null ? 0 : str.getBytes(UTF8).length;
	}
}
