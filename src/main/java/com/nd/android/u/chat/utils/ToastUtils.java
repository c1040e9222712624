package com.nd.android.u.chat.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user as toasts, from a text or a string resource.
 */
public class ToastUtils {

	public static void display(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void display(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void displayTimeLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
