package com.nd.crashcollection.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序异常收集：接管未捕获的异常，把设备信息和异常堆栈写成报告文件，
 * 下次启动时由UploadCrashInfoService上传。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/** Folder under the app's files that holds the reports not yet uploaded. */
	public static final String CRASH_DIR = "crash";
	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Becomes the default handler, keeping the old one (never a crash handler, when run again) to pass each
	 * crash on to, and starts the upload of the reports that earlier runs left.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Started again: a crash handler (this one, or another loaded copy of it) is not passed on to.
		if (previous == null || !previous.getClass().getName().equals(CrashHandler.class.getName())) {
			mDefaultHandler = previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
		context.startService(new Intent(context, UploadCrashInfoService.class));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public static File getCrashDir(Context context) {
		return new File(context.getFilesDir(), CRASH_DIR);
	}

	/** Writes the report file "crash-<time>.log"; returns it, or null when it can't be written. */
	private File saveCrashInfo(Throwable ex) {
		StringWriter report = new StringWriter();
		PrintWriter pw = new PrintWriter(report);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		pw.println("time=" + time);
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			pw.println("versionName=" + pi.versionName);
			pw.println("versionCode=" + pi.versionCode);
		} catch (Exception e) {
			Log.e(TAG, "package info", e);
		}
		pw.println("model=" + Build.MODEL);
		pw.println("manufacturer=" + Build.MANUFACTURER);
		pw.println("sdk=" + Build.VERSION.SDK_INT);
		pw.println("release=" + Build.VERSION.RELEASE);
		ex.printStackTrace(pw);
		pw.close();

		File dir = getCrashDir(mContext);
		dir.mkdirs();
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(report.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "save crash info", e);
			return null;
		}
	}
}
