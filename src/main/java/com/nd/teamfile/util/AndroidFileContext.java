package com.nd.teamfile.util;

import android.content.Context;
import android.os.Environment;

import com.nd.android.u.Configuration;

import java.io.File;

/**
 * Where team files are kept on this device: the app's folder on the SD card when one is mounted,
 * else the app's private files.
 */
public class AndroidFileContext {
	private Context mContext;

	public AndroidFileContext(Context context) {
		mContext = context;
	}

	public File getFileRoot() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/teamfile");
		}
		return new File(mContext.getFilesDir(), "teamfile");
	}

	/** The local copy of a shared file: one folder per file id, keeping the file's name. */
	public File getLocalFile(String fid, String name) {
		return new File(new File(getFileRoot(), fid), name);
	}
}
