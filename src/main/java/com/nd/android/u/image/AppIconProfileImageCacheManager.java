/*
 * Serves app and app-type icons by address without blocking the caller. get answers from a
 * soft-referenced memory map; otherwise it records the caller's callback and returns a default
 * icon. The first waiter for an address starts a LoadTask on a two-thread pool, which reads the
 * icon file on external storage, downloading it first if needed. The task then posts the decoded
 * bitmap to the main thread, where deliver caches it and calls every waiter. Both maps are guarded
 * by this object's lock.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.image.asyncImageView.DownImageTask;
import com.nd.android.u.oap.zxedu.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用图标与应用类型图标，以图标地址为键。调用时立即返回内存中的图标或默认图标；
 * 缺少的图标由后台线程从SD卡文件或图标地址取得，再在界面线程回调等待它的各个控件。
 */
public class AppIconProfileImageCacheManager {
	/**
	 * Soft references let the system reclaim icons under memory pressure; a cleared entry counts
	 * as missing, and the next get loads it again.
	 */
	private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Holds the addresses that have a load in flight, each with the callbacks waiting for it. A
	 * key being present is what stops a second LoadTask for the same address.
	 */
	private final HashMap<String, ArrayList<AppIconProfileImageCacheCallback>> mCallbackMap = new HashMap<String, ArrayList<AppIconProfileImageCacheCallback>>();
	private final ExecutorService executorService = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap getAppIcon(long uid, int appid, String code, String url, AppIconProfileImageCacheCallback callback) {
		return get(url, R.drawable.default_appicon, callback);
	}

	public Bitmap getAppTypeIcon(String typecode, String url, AppIconProfileImageCacheCallback callback) {
		return get(url, com.nd.weibo.R.drawable.app_91pp, callback);
	}

	private synchronized Bitmap get(String url, int defaultResId, AppIconProfileImageCacheCallback callback) {
		SoftReference<Bitmap> ref = mCache.get(url);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		ArrayList<AppIconProfileImageCacheCallback> list = mCallbackMap.get(url);
		// Only the first request for an address submits a task; later ones just join the list, so
		// two views asking for the same icon cause one load.
		if (list == null) {
			list = new ArrayList<AppIconProfileImageCacheCallback>();
			mCallbackMap.put(url, list);
			executorService.submit(new LoadTask(url));
		}
		list.add(callback);
		// The caller shows this default until its callback runs.
		return ImageManager.drawableToBitmap(defaultResId);
	}

	/** Delivers a loaded icon; a failed one (null) only drops the waiters, so a later call retries. */
	private synchronized void deliver(String url, Bitmap bitmap) {
		// The list is removed before the result is checked, so a failed load leaves no entry and
		// the next get for that address submits a new task.
		ArrayList<AppIconProfileImageCacheCallback> list = mCallbackMap.remove(url);
		if (bitmap == null || list == null) {
			return;
		}
		mCache.put(url, new SoftReference<Bitmap>(bitmap));
		for (AppIconProfileImageCacheCallback callback : list) {
			if (callback != null) {
				callback.refresh(url, bitmap);
			}
		}
	}

	private class LoadTask implements Runnable {
		private final String url;

		LoadTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			File dir = new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/appicon");
			dir.mkdirs();
			// The file name is the MD5 of the address, so each address maps to one file that is
			// reused without downloading on later loads.
			File file = new File(dir, ImageManager.getMd5(url) + ".png");
			// A nonzero result from doFileGet is taken as a failed download, and the partial file
			// is removed so it is never decoded.
			if (!file.exists() && new DownImageTask(url, null, null, null, false).doFileGet(url, file) != 0) {
				file.delete();
			}
			final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			// Posting to the main looper puts deliver, and with it every refresh call, on the main
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(url, bitmap);
				}
			});
		}
	}
}
