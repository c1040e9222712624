/*
 * A process-wide LRU cache of bitmaps keyed by address, created lazily by the synchronized
 * getInstance. A null key or bitmap is never stored, and a null address reads as a miss.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，以url为键；按图片字节数计算大小，最多占可用内存的八分之一，超出时淘汰最久未用的
 */
public class ImageLoaderCache {
	private static ImageLoaderCache instance;
	private final LruCache<String, Bitmap> mCache;

	private ImageLoaderCache() {
		// maxMemory is in bytes, so a 64 MB heap gives the cache about 8 MB of pixels.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height is the pixel buffer size, matching the byte budget above.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageLoaderCache getInstance() {
		if (instance == null) {
			instance = new ImageLoaderCache();
		}
		return instance;
	}

	public Bitmap getImageCache(String url) {
		if (url == null) {
			return null;
		}
		return mCache.get(url);
	}

	public void addImageCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mCache.put(url, bitmap);
		}
	}
}
