package com.nd.teamfile.util;

import java.io.File;

/**
 * Checks on the local storage of team files.
 */
public class FileUtil {

	/** True when the volume team files are saved on has room for size more bytes. */
	public boolean checkStorage(AndroidFileContext context, long size) {
		File dir = context.getFileRoot();
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.getUsableSpace() > size;
	}
}
