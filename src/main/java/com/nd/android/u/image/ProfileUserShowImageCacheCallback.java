/*
 * The uid arrives as decimal text, the way ProfileUserShowImageCacheManager.deliver passes it.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

/**
 * 形象照下载完成的回调，在界面线程上调用
 */
public interface ProfileUserShowImageCacheCallback {
	void refresh(String uid, Bitmap bitmap);
}
