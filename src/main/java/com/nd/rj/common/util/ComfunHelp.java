package com.nd.rj.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Small helpers shared by the library and the app. */
public class ComfunHelp {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The MD5 of the UTF-8 text as hex, upper case when upperCase is set. */
	public static String Md5Digest(String s, boolean upperCase) {
		return Md5Digest(s.getBytes(StandardCharsets.UTF_8), upperCase);
	}

	/** The MD5 of the bytes as hex, upper case when upperCase is set. */
	public static String Md5Digest(byte[] bytes, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format(upperCase ? "%02X" : "%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
