/*
 * Decodes an image file at a power-of-two sample size chosen so its longer side fits MAX_SIDE,
 * then returns a round-cornered copy. An empty path, an unreadable header or a failed decode gives
 * null.
 */
package com.nd.android.u.image.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.image.asyncImageView.AsyncImageView;

/**
 * 处理大图（480相册图片）：按比例采样解码，保持原图宽高比，再加上与MaskImageProcessor相同的圆角遮罩
 */
public class MaskLargeImageProcessor implements AsyncImageView.ImageProcessor {
	private static final String TAG = "MaskLargeImageProcessor";
	/** Longest side a picture is decoded to; a larger one is subsampled by powers of two. */
	private static final int MAX_SIDE = 960;

	@Override
	public Bitmap processImage(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the header, to learn the size without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			Log.e(TAG, "not an image: " + imagePath);
			return null;
		}
		opts.inSampleSize = 1;
		// For example, with 3000x2000: 3000/1 and 3000/2=1500 both exceed 960, but 3000/4=750 does
		// not, so inSampleSize ends at 4.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		// 解码失败（内存不足）时加大采样率重试，最多五次
		for (int i = 0; i < 5; i++) {
			try {
				Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);
				if (bmp == null) {
					return null;
				}
				Bitmap masked = MaskImageProcessor.putRoundRectangle(bmp.getWidth(), bmp.getHeight(), bmp, 4f);
				// Only the masked result is returned, so the decoded bitmap is recycled here.
				bmp.recycle();
				return masked;
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "OOM");
				// Each retry halves both sides again, needing about a quarter of the memory.
				opts.inSampleSize *= 2;
			}
		}
		return null;
	}
}
