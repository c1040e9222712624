/*
 * Runs on the IntentService worker thread. Each file in CrashHandler's crash folder is read whole,
 * sent as a url-encoded form POST, and deleted only when the server answers 200. A file that fails
 * to send or throws is logged and kept for the next start of the service, and one failure does not
 * stop the others.
 */
package com.nd.crashcollection.lib;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.nd.android.u.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 上传CrashHandler保存的异常报告：每个报告以表单(appcode, name, log)POST到异常收集服务，
 * 服务端接收成功后删除本地文件，失败的留待下次启动再传。
 */
public class UploadCrashInfoService extends IntentService {
	private static final String TAG = "UploadCrashInfoService";
	/**
	 * Sent as appcode with every report; stays 0 unless setAppCode is called before the service
	 * runs.
	 */
	private static int sAppCode;

	public UploadCrashInfoService() {
		super(TAG);
	}

	/** The product the reports are filed under. */
	public static void setAppCode(int appCode) {
		sAppCode = appCode;
	}

	public static String getUploadUrl() {
		return "http://" + Configuration.SERVER + "/crash/upload";
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// listFiles gives null when the folder does not exist yet, which means no report was ever
		// saved.
		File[] files = CrashHandler.getCrashDir(this).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			try {
				if (upload(file)) {
					file.delete();
				}
			} catch (Exception e) {
				Log.e(TAG, "upload " + file, e);
			}
		}
	}

	private boolean upload(File file) throws Exception {
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				n += in.read(data, n, data.length - n);
			}
		} finally {
			in.close();
		}
		// The report is decoded as UTF-8, the charset CrashHandler writes it in, then encoded
		// again as a form value.
		String body = "appcode=" + sAppCode + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")
				+ "&log=" + URLEncoder.encode(new String(data, "UTF-8"), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(getUploadUrl()).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// Any other status, including other 2xx codes, counts as failure and keeps the file.
			return code == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
