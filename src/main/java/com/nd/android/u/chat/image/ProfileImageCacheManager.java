/*
 * get answers under the manager's lock from three places in turn: a soft-referenced bitmap in
 * mCache, a file in the image folder, then a download. A download starts once per address, and
 * later callers only join its callback list in mCallbackMap. A pool of two threads downloads and
 * decodes the image, and the result goes back through the main-thread handler to deliver, which
 * caches it and calls the waiting callbacks.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.image.asyncImageView.DownImageTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天图片（收藏图片等）缓存，键为图片的文件名（聊天图片目录下）或其http地址。
 * 已在内存或本地文件中的图片直接返回；地址对应的图片尚未下载时返回null，
 * 由后台线程下载到聊天图片目录（以地址的md5命名）后在界面线程回调。
 */
public class ProfileImageCacheManager {
	private static final String TAG = "ProfileImageCacheManager";
	private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();
	private final HashMap<String, ArrayList<ProfileImageCacheCallback>> mCallbackMap = new HashMap<String, ArrayList<ProfileImageCacheCallback>>();
	/**
	 * Two threads, so at most two downloads run at once and further ones queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public synchronized Bitmap get(String url, ProfileImageCacheCallback callback) {
		SoftReference<Bitmap> ref = mCache.get(url);
		// A soft reference may be cleared under memory pressure, and the bitmap is then decoded
		// again from its file.
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			return bitmap;
		}
		File file = getFile(url);
		if (file != null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			// An undecodable file is not cached and starts no download, so the call returns null.
			if (bitmap != null) {
				mCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
			return bitmap;
		}
		// A local name with no file, or any address when the image folder is unavailable, returns
		// null and no callback is ever made.
		if (file != null && url.startsWith("http")) {
			ArrayList<ProfileImageCacheCallback> list = mCallbackMap.get(url);
			if (list == null) {
				list = new ArrayList<ProfileImageCacheCallback>();
				mCallbackMap.put(url, list);
				executorService.submit(new LoadTask(url, file));
			}
			// The callback is stored even when it is null; deliver skips null entries.
			list.add(callback);
		}
		return null;
	}

	/** The picture's file: the name itself in the image folder, or the md5 of an address. */
	private static File getFile(String url) {
		try {
			String name = url.startsWith("http") ? ImageManager.getMd5(url) : url;
			return new File(FileHelper.getBasePathIMAGE(), name);
		} catch (IOException e) {
			Log.e(TAG, "no image folder", e);
			return null;
		}
	}

	private synchronized void deliver(String url, Bitmap bitmap) {
		// The list is removed before the null check, so after a failed load the next get for that
		// address starts a new download. The callbacks that were waiting are not called.
		ArrayList<ProfileImageCacheCallback> list = mCallbackMap.remove(url);
		if (bitmap == null || list == null) {
			return;
		}
		mCache.put(url, new SoftReference<Bitmap>(bitmap));
		for (ProfileImageCacheCallback callback : list) {
			if (callback != null) {
				callback.refresh(url, bitmap);
			}
		}
	}

	private class LoadTask implements Runnable {
		private final String url;
		private final File file;

		LoadTask(String url, File file) {
			this.url = url;
			this.file = file;
		}

		@Override
		public void run() {
			// A nonzero result from doFileGet deletes the file, so a failed download leaves
			// nothing for a later get to decode.
			if (new DownImageTask(url, null, null, null, false).doFileGet(url, file) != 0) {
				file.delete();
			}
			// Decoding runs on the pool thread; only the delivery is posted to the main thread.
			final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(url, bitmap);
				}
			});
		}
	}
}
