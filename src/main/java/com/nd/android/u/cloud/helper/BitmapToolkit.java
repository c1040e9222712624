package com.nd.android.u.cloud.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Pictures read and scaled for upload. */
public class BitmapToolkit {

	/**
	 * Reads a picture file, cut down by a power of two so that its longer side is at most
	 * maxSide (roughly: between maxSide/2 and maxSide); null when it is no picture.
	 */
	public static Bitmap loadLocalBitmapRoughScaled(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (side / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The picture scaled to fit in width by height, keeping its proportions. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
