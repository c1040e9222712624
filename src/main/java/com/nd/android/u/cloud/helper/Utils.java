package com.nd.android.u.cloud.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.rj.common.util.ComfunHelp;

import java.util.regex.Pattern;

/** Input checks, digests and the confirm dialog. */
public class Utils {

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean CheckIsMobileNum(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** A password of 6 to 16 letters, digits or underscores. */
	public static boolean CkeckPass(String password) {
		return password != null && password.matches("\\w{6,16}");
	}

	/** Whether the pattern is found in the text. */
	public static boolean checkRegex(String regex, String text) {
		return text != null && Pattern.compile(regex).matcher(text).find();
	}

	/** Asks to confirm; the listener gets the answer. */
	public static void showAlertDialog(Context context, String title, String message,
			final ImageUtil.DoDialogListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClick(dialog, which);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClick(dialog, which);
					}
				}).show();
	}

	/** The MD5 of the text (UTF-8), lower-case hex. */
	public static String md5(String text) {
		return ComfunHelp.Md5Digest(text, false);
	}

	/** The MD5 of the bytes, lower-case hex. */
	public static String getMD5OfBytes(byte[] bytes) {
		return ComfunHelp.Md5Digest(bytes, false);
	}
}
