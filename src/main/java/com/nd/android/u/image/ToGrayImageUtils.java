/*
 * Makes a new ARGB_8888 gray copy of a bitmap by drawing it through a zero-saturation colour
 * matrix. The source is left untouched, and null gives null.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片灰度化（离线好友的头像）
 */
public class ToGrayImageUtils {
	public static Bitmap toGrayImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns each pixel into its luminance and keeps its alpha.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
