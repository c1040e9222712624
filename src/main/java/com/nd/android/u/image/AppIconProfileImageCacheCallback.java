/*
 * Hands over the icon's address with the bitmap, which is the key AppIconProfileImageCacheManager
 * waits on.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

/**
 * 应用图标、应用类型图标下载完成的回调，在界面线程上调用
 */
public interface AppIconProfileImageCacheCallback {
	void refresh(String url, Bitmap bitmap);
}
