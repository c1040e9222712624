/*
 * A bitmap paired with its source address, both set in the constructor and only read afterwards.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;

/**
 * 下载结果：图片及其地址，接收方据地址判断结果是否仍是自己要的
 */
public class ImageObject {
	private Bitmap mBitmap;
	private String mUrl;

	public ImageObject(Bitmap bitmap, String url) {
		mBitmap = bitmap;
		mUrl = url;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public String getUrl() {
		return mUrl;
	}
}
