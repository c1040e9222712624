/*
 * Defines the callback that Utils.showAlertDialog uses to report which button of its confirm
 * dialog was pressed.
 */
package com.nd.android.u.cloud.helper;

import android.content.DialogInterface;

/** 图片界面共用的类型 */
public class ImageUtil {

	/** 确认对话框（Utils.showAlertDialog）的回应 */
	public interface DoDialogListener {
		void onPositiveClick(DialogInterface dialog, int which);

		void onNegativeClick(DialogInterface dialog, int which);
	}
}
