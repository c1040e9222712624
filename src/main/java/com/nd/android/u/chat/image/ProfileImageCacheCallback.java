/*
 * Called by ProfileImageCacheManager.deliver once per waiting request, never with a null bitmap.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;

/**
 * 图片载入完成的回调，在界面线程上调用，url为图片地址
 */
public interface ProfileImageCacheCallback {
	void refresh(String url, Bitmap bm);
}
