/*
 * Collects small screen helpers: showing and hiding the soft keyboard, reading the app's version,
 * a blank-text check, a network-settings prompt and opening a profile. isNewVersion and
 * saveNewVersion share two SharedPreferenceHelper keys and compare them with the running version
 * name.
 */
package com.nd.android.u.cloud.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.weibo.ui.TweetProfileActivity;

/** 界面共用的小功能：软键盘、版本、字符串、网络设置、个人主页 */
public class PubFunction {

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		// The view takes focus first, because the input method shows the keyboard for the focused
		// view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isNull(String text) {
		// Text of only spaces counts as empty, so "  " gives true.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * 版本检查是否记下了比当前运行版本新的版本：只有记下的版本名与当前运行的版本名相同时，该标记才有效
	 */
	public static boolean isNewVersion(Context context) {
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(context);
		// loadKey gives "" when nothing was saved, so equals never sees null. A flag saved under
		// version "1.0" is ignored once the app runs as "1.1".
		return prefs.loadBooleanKey("version_code", false)
				&& prefs.loadKey("versionname").equals(getAppVersionName(context));
	}

	public static void saveNewVersion(Context context) {
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(context);
		prefs.saveBooleanKey("version_code", true);
		prefs.saveKey("versionname", getAppVersionName(context));
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A null versionName becomes "", so callers and saveKey always get text.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getResourcesString(int resId) {
		// Uses the application context, so it works without an open screen.
		return OapApplication.getContext().getString(resId);
	}

	/** 提示网络不可用，并可打开系统的网络设置 */
	public static void ShowSettingNetWork(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络设置").setMessage("网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 打开用户uid的微博个人主页 */
	public static void toTweetProfileActivity(Context context, long uid) {
		Intent intent = new Intent(context, TweetProfileActivity.class);
		// The uid is put as a long, so TweetProfileActivity must read it as a long extra.
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}
}
