package com.nd.android.u.chat.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The chat module's folders (audio, images) under the app's folder on the external storage, or
 * in the app's own files when there is no card.
 */
public class FileHelper {

	public static File getBasePath(String sub) throws IOException {
		File base = SdCardUtils.isSdCardExist()
				? new File(Environment.getExternalStorageDirectory(), Configuration.PATH)
				: ChatConfiguration.mContext.getFilesDir();
		File dir = new File(base, sub);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can't make " + dir);
		}
		return dir;
	}

	public static File getBasePathIMAGE() throws IOException {
		return getBasePath("Image");
	}

	/** Writes the picture to the file as a JPEG. */
	public static void saveMyBitmap(File file, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			throw new IOException("no picture for " + file);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
