/*
 * Gathers the mobile-number, password and regex checks, the MD5 helpers, and a confirm dialog that
 * passes button presses to an ImageUtil.DoDialogListener.
 */
package com.nd.android.u.cloud.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.rj.common.util.ComfunHelp;

import java.util.regex.Pattern;

/** 输入检查、摘要和确认对话框 */
public class Utils {

	/** 大陆手机号：以1开头的11位数字 */
	public static boolean CheckIsMobileNum(String phone) {
		// The whole string must match: "13800138000" passes, "12800138000" fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 密码：6到16位字母、数字或下划线 */
	public static boolean CkeckPass(String password) {
		// \w means letters, digits and underscore, so "abc_12" passes and "abc12" (five
		// characters) fails.
		return password != null && password.matches("\\w{6,16}");
	}

	/** 文本中是否含有该正则 */
	public static boolean checkRegex(String regex, String text) {
		// find accepts a match anywhere in the text. The regex is compiled on every call.
		return text != null && Pattern.compile(regex).matcher(text).find();
	}

	/** 弹出确认对话框，由listener接收回应 */
	public static void showAlertDialog(Context context, String title, String message,
			final ImageUtil.DoDialogListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener must not be null, or a click throws.
						listener.onPositiveClick(dialog, which);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClick(dialog, which);
					}
				}).show();
	}

	/** 文本（UTF-8）的MD5，小写十六进制 */
	public static String md5(String text) {
		return ComfunHelp.Md5Digest(text, false);
	}

	/** 字节的MD5，小写十六进制 */
	public static String getMD5OfBytes(byte[] bytes) {
		return ComfunHelp.Md5Digest(bytes, false);
	}
}
