package com.nd.teamfile.util;

import java.text.DecimalFormat;

/**
 * Text helpers for team files.
 */
public class Util {
	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	/** A size for people: 512 gives "512B", 1536 gives "1.5KB", 3145728 gives "3MB". */
	public static String getSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.##").format(value) + UNITS[unit];
	}

	/** The file name at the end of a path. */
	public static String getFilePathName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
