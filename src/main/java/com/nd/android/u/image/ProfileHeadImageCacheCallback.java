/*
 * The isToGray flag lets a listener tell the colour and gray pictures of one face apart.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

/**
 * 头像下载完成的回调，在界面线程上调用；url为头像地址，isToGray表示图片是否为灰度
 */
public interface ProfileHeadImageCacheCallback {
	void refresh(String url, boolean isToGray, Bitmap bitmap);
}
