/*
 * Decodes an image file at a reduced size chosen from its bounds, and scales a bitmap to fit a box
 * while keeping its aspect ratio.
 */
package com.nd.android.u.cloud.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 上传前读取、缩放图片 */
public class BitmapToolkit {

	/**
	 * 读取图片文件，按2的幂缩小，使长边不超过maxSide（约在maxSide/2与maxSide之间）；不是图片时返回null
	 */
	public static Bitmap loadLocalBitmapRoughScaled(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the width and height and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The sample size doubles until the long side fits. For side 3000 and maxSide 800: 3000
		// gives sample 2, 1500 gives 4, and 750 stops the loop at 4.
		while (side / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 按原比例缩放图片，使其放得进width×height */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// The smaller ratio wins. For example, 400×300 into 200×200 gives min(0.5, 0.667) = 0.5,
		// which yields 200×150; the max(1, …) keeps each side at least one pixel.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
