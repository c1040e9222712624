/*
 * True only when the external storage is mounted for reading and writing.
 */
package com.nd.android.u.chat.utils;

import android.os.Environment;

/**
 * The external storage.
 */
public class SdCardUtils {

	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
