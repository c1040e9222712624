/*
 * Loads show photos by uid without blocking. get returns a photo held in a soft-referenced map, or
 * else registers the callback and returns null. The first request for a uid submits a LoadTask to
 * a two-thread pool, which uses the uid's file on external storage, downloading it from the show
 * address if needed. The task posts the decoded photo to the main thread, where deliver caches it
 * and calls the waiters. putCache stores a photo directly, with no download. All map access holds
 * this object's lock.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.image.asyncImageView.DownImageTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户形象照：内存缓存、SD卡文件（每个uid一个）和服务端形象照地址。get立即返回已有的形象照或null，
 * 缺少时由后台线程下载，再在界面线程回调；本人上传新形象照后由putCache换上。
 */
public class ProfileUserShowImageCacheManager {
	private static final String TAG = "ProfileUserShowImageCacheManager";
	private final HashMap<Long, SoftReference<Bitmap>> mCache = new HashMap<Long, SoftReference<Bitmap>>();
	/**
	 * A uid key here means a load is already running; its list gathers every callback that asked
	 * in the meantime.
	 */
	private final HashMap<Long, ArrayList<ProfileUserShowImageCacheCallback>> mCallbackMap = new HashMap<Long, ArrayList<ProfileUserShowImageCacheCallback>>();
	private final ExecutorService executorService = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ProfileUserShowImageCacheManager() {
	}

	/** The show photo's address on the OAP server. */
	public static String getShowUrl(long uid) {
		return OapImageSupportCom.getShowurl(uid);
	}

	public synchronized Bitmap get(long uid, ProfileUserShowImageCacheCallback callback) {
		SoftReference<Bitmap> ref = mCache.get(uid);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		ArrayList<ProfileUserShowImageCacheCallback> list = mCallbackMap.get(uid);
		// Only the first caller starts a task, so concurrent requests for one uid share a single
		// download.
		if (list == null) {
			list = new ArrayList<ProfileUserShowImageCacheCallback>();
			mCallbackMap.put(uid, list);
			executorService.submit(new LoadTask(uid));
		}
		list.add(callback);
		// Null, not a default picture, tells the caller nothing is ready yet.
		return null;
	}

	/** Replaces the uid's show photo, in memory and on file, by a newly uploaded one. */
	public synchronized void putCache(long uid, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		mCache.put(uid, new SoftReference<Bitmap>(bitmap));
		try {
			// The photo is also written to the file, so a later LoadTask, run after the memory
			// entry is reclaimed, decodes this photo instead of downloading.
			FileOutputStream out = new FileOutputStream(getFile(uid));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "putCache " + uid, e);
		}
	}

	private static File getFile(long uid) {
		File dir = new File(Environment.getExternalStorageDirectory(), Configuration.PATH + "/show");
		dir.mkdirs();
		// One file per uid, so a downloaded or stored photo is reused on later loads.
		return new File(dir, uid + ".jpg");
	}

	private synchronized void deliver(long uid, Bitmap bitmap) {
		// The waiters are dropped before the result is checked, so after a failed load the next
		// get starts a new one.
		ArrayList<ProfileUserShowImageCacheCallback> list = mCallbackMap.remove(uid);
		if (bitmap == null || list == null) {
			return;
		}
		mCache.put(uid, new SoftReference<Bitmap>(bitmap));
		for (ProfileUserShowImageCacheCallback callback : list) {
			if (callback != null) {
				callback.refresh(String.valueOf(uid), bitmap);
			}
		}
	}

	private class LoadTask implements Runnable {
		private final long uid;

		LoadTask(long uid) {
			this.uid = uid;
		}

		@Override
		public void run() {
			File file = getFile(uid);
			String url = getShowUrl(uid);
			// A nonzero result from doFileGet counts as failure; the partial file is deleted so it
			// is not decoded.
			if (!file.exists() && new DownImageTask(url, null, null, null, false).doFileGet(url, file) != 0) {
				file.delete();
			}
			final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			// deliver runs on the main thread, so every refresh happens there.
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(uid, bitmap);
				}
			});
		}
	}
}
