/*
 * Keeps one process-wide wrapper around the app's default SharedPreferences. Values are read and
 * written by key, and every save is committed at once.
 */
package com.nd.android.u.cloud.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** 应用自身的设置（默认SharedPreferences）：按键保存的标记和值 */
public class SharedPreferenceHelper {
	private static SharedPreferenceHelper instance;
	private final SharedPreferences mPrefs;

	private SharedPreferenceHelper(Context context) {
		// Holding the application context keeps the singleton from retaining an Activity.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Synchronized so that two first calls still create one instance. Later calls ignore their
	 * context.
	 */
	public static synchronized SharedPreferenceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferenceHelper(context);
		}
		return instance;
	}

	public boolean loadBooleanKey(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void saveBooleanKey(String key, boolean value) {
		// commit writes synchronously, so a save blocks until it is on disk.
		mPrefs.edit().putBoolean(key, value).commit();
	}

	/** key对应的文本，未保存时为"" */
	public String loadKey(String key) {
		return mPrefs.getString(key, "");
	}

	public void saveKey(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public void saveLongKey(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}
}
