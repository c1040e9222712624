package com.nd.android.u.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.db.UDatabase;
import com.nd.android.u.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像的三级存取：内存缓存（HeadImageCache）、SD卡文件、服务端头像地址。
 * 服务端头像的更新时间（头像响应的Last-Modified，秒）记在uu_header.updatetime：
 * 记有更新时间时本地文件有效；本人换头像时记下当时的时间，本地文件即新头像；
 * validateUpdateTime见到服务端的新时间时删去旧文件，下次显示时重新下载。
 */
public class HeadImageManager extends HeadImageCache {
	private static final String TAG = "HeadImageManager";
	private static final String TABLE = "uu_header";

	public HeadImageManager(Context context) {
		super(context);
	}

	/** The picture of a system avatar number; null for 0 (the user's own face). */
	public Bitmap getSysavatar(int sysavatar, boolean gray) {
		if (sysavatar == 0) {
			return null;
		}
		return gray ? mDefaultGrayBitmap : mDefaultBitmap;
	}

	/**
	 * Runs on a loader thread. Uses the file while its update time is recorded, else downloads
	 * the face, saves it and records the time. Caches the colour picture and, for a gray image,
	 * the gray one made from it. Null when the user has no face on the server (404).
	 */
	public Bitmap safeGet(HeadImage image) throws IOException, HttpException {
		long uid = image.getUid();
		Bitmap bitmap = isContainUpdateTime(uid) ? lookupFile(image.getFileName()) : null;
		if (bitmap == null) {
			HttpURLConnection conn = open(image.getUrl());
			try {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
				if (bitmap == null) {
					throw new IOException("not an image: " + image.getUrl());
				}
				writeFile(image.getFileName(), bitmap, 100);
				saveUpdateTime(uid, image.getUrl(), updateTime(conn));
			} finally {
				conn.disconnect();
			}
		}
		putCache(new HeadImage(uid, false), bitmap);
		if (image.isGray()) {
			bitmap = ToGrayImageUtils.toGrayImage(bitmap);
			putCache(image, bitmap);
		}
		return bitmap;
	}

	/** True when an update time is recorded for the uid, i.e. its face file is current. */
	public boolean isContainUpdateTime(long uid) {
		return getUpdateTime(uid) > 0;
	}

	/**
	 * Asks the server for the face's update time. When it differs from the recorded one (the
	 * face was changed, e.g. just uploaded), records it, drops the old picture so the next display
	 * downloads the new one, and returns true.
	 */
	public boolean validateUpdateTime(Long uid) {
		String url = OapImageSupportCom.getFaceurl(uid);
		try {
			HttpURLConnection conn = open(url);
			long time = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? updateTime(conn) : 0;
			conn.disconnect();
			if (time == 0 || time == getUpdateTime(uid)) {
				return false;
			}
			HeadImage image = new HeadImage(uid, false);
			new File(getHeadDir(), image.getFileName()).delete();
			clear(image);
			image.setGray(true);
			clear(image);
			saveUpdateTime(uid, url, time);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "validateUpdateTime " + uid, e);
			return false;
		}
	}

	public Bitmap lookupFile(String fileName) {
		File file = new File(getHeadDir(), fileName);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void writeFile(String fileName, Bitmap bitmap, int quality) {
		File dir = getHeadDir();
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "writeFile " + fileName, e);
		}
	}

	private static File getHeadDir() {
		return new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/head");
	}

	/** Connects; a status other than 200 and 404 is an HttpException. */
	private static HttpURLConnection open(String url) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
				&& conn.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
			int code = conn.getResponseCode();
			conn.disconnect();
			throw new HttpException(url, code);
		}
		return conn;
	}

	/** The face's update time in seconds; the time of the answer when the server sends none. */
	private static long updateTime(HttpURLConnection conn) {
		long modified = conn.getLastModified();
		return (modified > 0 ? modified : System.currentTimeMillis()) / 1000;
	}

	private long getUpdateTime(long uid) {
		Cursor cursor = UDatabase.getDb(false).rawQuery("select updatetime from " + TABLE + " where uid=?",
				new String[] { String.valueOf(uid) });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private void saveUpdateTime(long uid, String url, long time) {
		SQLiteDatabase db = UDatabase.getDb(true);
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("updatetime", time);
		if (db.update(TABLE, v, "uid=?", new String[] { String.valueOf(uid) }) == 0) {
			v.put("uid", uid);
			db.insert(TABLE, null, v);
		}
	}
}
