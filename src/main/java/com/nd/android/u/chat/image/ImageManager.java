package com.nd.android.u.chat.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.android.u.cloud.OapApplication;
import com.nd.rj.common.util.ComfunHelp;

/**
 * 图片工具：把资源图片解码成位图，由图片地址生成md5文件名
 */
public class ImageManager {

	/** Decodes a drawable of the app; null when decoding fails (e.g. out of memory). */
	public static Bitmap drawableToBitmap(int resId) {
		try {
			return BitmapFactory.decodeResource(OapApplication.getContext().getResources(), resId);
		} catch (RuntimeException e) {
			System.gc();
			return null;
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/** The lower-case hex md5 of the text; null for null. */
	public static String getMd5(String s) {
		return s == null ? null : ComfunHelp.Md5Digest(s, false);
	}
}
