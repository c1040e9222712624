package com.nd.android.u.cloud.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings kept per account: one preferences file per name (the user's id), keyed values in it. */
public class ConfigHelper {
	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static boolean loadBooleanKey(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static void saveBooleanKey(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	/** The text under key, or "" when none was saved. */
	public static String loadKey(Context context, String file, String key) {
		return prefs(context, file).getString(key, "");
	}

	public static void saveKey(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static int loadIntKey(Context context, String file, String key, int defValue) {
		return prefs(context, file).getInt(key, defValue);
	}

	public static void saveIntKey(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}
}
