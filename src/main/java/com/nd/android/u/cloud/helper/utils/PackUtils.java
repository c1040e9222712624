package com.nd.android.u.cloud.helper.utils;

import android.content.pm.PackageManager;

import com.nd.android.u.cloud.OapApplication;

/** Installed packages. */
public class PackUtils {

	/** Whether the package is installed on the device. */
	public static boolean hasPackageName(String packageName) {
		try {
			OapApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
