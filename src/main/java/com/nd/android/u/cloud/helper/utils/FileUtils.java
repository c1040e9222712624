package com.nd.android.u.cloud.helper.utils;

import android.os.Environment;

import com.nd.android.u.Configuration;

import java.io.File;
import java.io.IOException;

/** Folders of the app on external storage. */
public class FileUtils {

	/** The absolute path of path (relative to external storage), its folder created. */
	public static String getSDFilePath(String path) {
		File dir = creatFileByPath(path);
		String abs = dir.getAbsolutePath();
		return abs.endsWith(File.separator) ? abs : abs + File.separator;
	}

	/** The folder path (relative to external storage), created when missing. */
	public static File creatFileByPath(String path) {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Deletes what the folder holds, keeping the folder. */
	public static void cleanDirectory(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("not a folder: " + dir);
		}
		for (File f : files) {
			CommUtil.deleteDir(f);
			if (f.exists()) {
				throw new IOException("cannot delete " + f);
			}
		}
	}

	/** Deletes the saved contact display files (the app's folder "show"). */
	public static void deleteShowFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/show");
		if (dir.exists()) {
			CommUtil.deleteDir(dir);
		}
	}
}
