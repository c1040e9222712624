/*
 * Compresses a Bitmap in memory to PNG or JPEG and returns the bytes as single-line Base64 text.
 */
package com.nd.android.u.cloud.helper;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** 图片文件（PNG或JPEG）的Base64文本，上传头像、形象照时使用 */
public class Base64Encoder {

	public static String encodeToPNG(Bitmap bitmap) {
		return encode(bitmap, Bitmap.CompressFormat.PNG);
	}

	public static String encodeToJPG(Bitmap bitmap) {
		return encode(bitmap, Bitmap.CompressFormat.JPEG);
	}

	private static String encode(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The quality of 90 affects only JPEG; PNG is lossless and ignores it.
		bitmap.compress(format, 90, out);
		// NO_WRAP leaves out line breaks, so the result stays on one line.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
