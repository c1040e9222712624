/*
 * Keeps decoded head pictures in memory, keyed by HeadImage, so the colour and gray pictures of
 * one uid are separate entries. It also holds the default pictures. Every cache access is
 * synchronized on the instance.
 */
package com.nd.android.u.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.android.u.oap.zxedu.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 头像的内存缓存（键为HeadImage，软引用保存，内存紧张时可被回收）及默认头像。
 * 默认头像在构造时由资源解码，灰度版由彩色版生成。
 */
public class HeadImageCache {
	/**
	 * Static and assigned by the constructor, so these hold the pictures decoded by the most
	 * recently built instance.
	 */
	public static Bitmap mDefaultBitmap;
	public static Bitmap mDefaultGrayBitmap;
	public static Bitmap mDefaultMaleBitmap;
	public static Bitmap mDefaultMaleGrayBitmap;
	public static Bitmap mDefaultFemaleBitmap;
	public static Bitmap mDefaultFemaleGrayBitmap;

	private final HashMap<HeadImage, SoftReference<Bitmap>> mCache = new HashMap<HeadImage, SoftReference<Bitmap>>();

	public HeadImageCache(Context context) {
		mDefaultMaleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male_default);
		mDefaultMaleGrayBitmap = ToGrayImageUtils.toGrayImage(mDefaultMaleBitmap);
		mDefaultFemaleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female_default);
		mDefaultFemaleGrayBitmap = ToGrayImageUtils.toGrayImage(mDefaultFemaleBitmap);
		// The generic default and its gray form are the same objects as the male pictures, not
		// copies.
		mDefaultBitmap = mDefaultMaleBitmap;
		mDefaultGrayBitmap = mDefaultMaleGrayBitmap;
	}

	public synchronized boolean isContains(HeadImage image) {
		return get(image) != null;
	}

	/** The cached picture, or null when it was never cached or has been reclaimed. */
	public synchronized Bitmap get(HeadImage image) {
		SoftReference<Bitmap> ref = mCache.get(image);
		Bitmap bitmap = ref == null ? null : ref.get();
		// A recycled bitmap cannot be drawn, so it is treated like a reclaimed one; its entry is
		// removed so the map does not keep empty references.
		if (ref != null && (bitmap == null || bitmap.isRecycled())) {
			mCache.remove(image);
			return null;
		}
		return bitmap;
	}

	public synchronized void putCache(HeadImage image, Bitmap bitmap) {
		// Null is ignored, so a failed decode never replaces a cached picture.
		if (bitmap != null) {
			mCache.put(image, new SoftReference<Bitmap>(bitmap));
		}
	}

	public synchronized void clear(HeadImage image) {
		mCache.remove(image);
	}

	public synchronized void clear() {
		mCache.clear();
	}
}
