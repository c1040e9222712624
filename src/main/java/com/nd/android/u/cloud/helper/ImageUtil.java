package com.nd.android.u.cloud.helper;

import android.content.DialogInterface;

/** Image screens' shared types. */
public class ImageUtil {

	/** The answer to a confirm dialog (Utils.showAlertDialog). */
	public interface DoDialogListener {
		void onPositiveClick(DialogInterface dialog, int which);

		void onNegativeClick(DialogInterface dialog, int which);
	}
}
