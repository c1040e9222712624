/*
 * Configure a download through the setters, then call Start(). Start registers the task in the
 * static map under appId and runs download() on a new thread. download() writes the file while
 * updating a progress notification, and notifyDone then replaces that notification with a finished
 * or failed one. The map entry is removed in a finally block whatever the outcome. Every
 * notification uses softUid as its id, so one download's messages replace each other.
 */
package com.nd.android.u.cloud.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

/**
 * 后台下载文件（应用、新版本、网页中的下载）到指定目录，在状态栏通知中显示进度；
 * 下载完成后点通知打开该文件（或指定的界面）。进行中的下载按应用id列在getDownTaskMap中
 */
public class DownloadModule {
	private static final String CHANNEL = "download";
	/**
	 * Shared by all instances and locked on itself in Start. A later Start with the same appId
	 * replaces the entry, and whichever of those tasks ends first removes it.
	 */
	private static final HashMap<Integer, DownloadModule> downTaskMap = new HashMap<Integer, DownloadModule>();

	private final Context mContext;
	private String softName;
	private String softUrl;
	private String downloadDirPath;
	private String downloadFileName;
	private String intentClassName;
	private int downloadIco = android.R.drawable.stat_sys_download;
	private boolean nuseProxy;
	private int softUid;
	private int appId;

	public DownloadModule(Context context) {
		// Only the application context is kept, so a download that outlives its screen does not
		// hold on to that screen.
		mContext = context.getApplicationContext();
	}

	public static HashMap<Integer, DownloadModule> getDownTaskMap() {
		return downTaskMap;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	public void setSoftUrl(String softUrl) {
		this.softUrl = softUrl;
	}

	/** 下载目录：绝对路径，或相对于SD卡的路径 */
	public void setDownloadDirPath(String downloadDirPath) {
		this.downloadDirPath = downloadDirPath;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	/** 下载完成后通知打开的界面；为null时打开文件 */
	public void setIntentClassName(String intentClassName) {
		this.intentClassName = intentClassName;
	}

	public void setDownloadIco(int downloadIco) {
		this.downloadIco = downloadIco;
	}

	/** true：直接连接，不经代理 */
	public void setNuseProxy(boolean nuseProxy) {
		this.nuseProxy = nuseProxy;
	}

	/** 通知的id，多个下载各自显示 */
	public void setSoftUid(int softUid) {
		this.softUid = softUid;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	/** 在后台开始下载 */
	public void Start() {
		synchronized (downTaskMap) {
			// The task is registered before the thread starts, so the map lists it as soon as
			// Start returns.
			downTaskMap.put(appId, this);
		}
		new Thread("download " + softUrl) {
			@Override
			public void run() {
				try {
					// Any exception, including a non-200 response, ends in a failure notification
					// instead of escaping the thread.
					notifyDone(download());
				} catch (Exception e) {
					notifyDone(null);
				} finally {
					synchronized (downTaskMap) {
						downTaskMap.remove(appId);
					}
				}
			}
		}.start();
	}

	private File download() throws Exception {
		File dir = new File(downloadDirPath);
		// A relative path resolves under external storage, so "apps" becomes <external
		// storage>/apps.
		if (!dir.isAbsolute()) {
			dir = new File(Environment.getExternalStorageDirectory(), downloadDirPath);
		}
		// If the directory cannot be made, FileOutputStream throws and the task reports failure.
		dir.mkdirs();
		String name = downloadFileName;
		String path = new URL(softUrl).getPath();
		// For example, name "setup" with URL path /files/app.apk becomes "setup.apk". A name
		// already containing a dot, or a path whose last dot is before the last slash (such as
		// /v1.2/get), is left unchanged.
		if (name.indexOf('.') < 0 && path.lastIndexOf('.') > path.lastIndexOf('/')) {
			name += path.substring(path.lastIndexOf('.'));
		}
		File file = new File(dir, name);
		URL url = new URL(softUrl);
		HttpURLConnection conn = (HttpURLConnection) (nuseProxy ? url.openConnection(Proxy.NO_PROXY) : url.openConnection());
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length; progress then stays at 0% and the bar is
			// shown as indeterminate.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// The notification is updated only when the whole percentage changes, so a 10
					// MB file read in 8 KB chunks posts about 100 updates instead of about 1280.
					if (percent != lastPercent) {
						lastPercent = percent;
						notify(builder().setContentText(percent + "%").setProgress(100, percent, total <= 0)
								.setOngoing(true).build());
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}

	private void notifyDone(File file) {
		Notification.Builder b = builder().setAutoCancel(true);
		if (file == null) {
			b.setContentText("下载失败");
		} else {
			Intent intent;
			if (intentClassName != null) {
				intent = new Intent().setClassName(mContext, intentClassName);
			} else {
				intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
						file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "*/*");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Using softUid as the request code keeps the PendingIntents of different downloads
			// apart.
			b.setContentText("下载完成").setContentIntent(
					PendingIntent.getActivity(mContext, softUid, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		notify(b.build());
	}

	private Notification.Builder builder() {
		Notification.Builder b;
		// From API 26 a notification needs a channel; creating one whose id already exists leaves
		// it in place, so calling this on every update is harmless.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(mContext, CHANNEL);
		} else {
			b = new Notification.Builder(mContext);
		}
		return b.setSmallIcon(downloadIco).setContentTitle(softName);
	}

	/**
	 * Progress and final notifications share the softUid id, so the final message replaces the
	 * progress entry.
	 */
	private void notify(Notification notification) {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(softUid, notification);
	}
}
