/*
 * Downloads one image url to a local file on a worker thread and reports the outcome as messages
 * to a Handler and, when one is set, to a MsgNotify. run maps the url to a path and, under a lock
 * on that path, reuses a file that decodes (ON_EXIST). Otherwise it posts ON_START, downloads into
 * a .bak file, and renames that file over the path once the download is complete (ON_END), or
 * posts ON_CANCEL or ON_FAIL. Each bitmap decoded by getBitmap is also stored in ImageLoaderCache.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.helper.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 异步下载图片
 */
public class DownImageTask implements Runnable {
	private static final String TAG = "DownImageTask";
	public static final int ON_START = 0x100;
	public static final int ON_FAIL = 0x101;
	public static final int ON_END = 0x102;
	public static final int ON_CANCEL = 0x103;
	public static final int ON_EXIST = 0x104;
	
	/**
	 * Volatile because stopLoading sets it on the view's thread while doFileGet reads it on the
	 * worker thread.
	 */
	public volatile boolean bCancel = false;
	private AsyncImageView.ImageProcessor mImageProcessor;
	private String mUrl;
	private MsgNotify mNotify;
	private Handler mHandler;
	private String imagePath;
	private ImageObject mImageObject;
	
	private boolean m_bCheckTempPath = false;
	public DownImageTask(String url, MsgNotify msgNotify, Handler handler,
			AsyncImageView.ImageProcessor imageProcessor,boolean bCheckTempPath) {
		mUrl = url;
		mNotify = msgNotify;
		mHandler = handler;
		mImageProcessor = imageProcessor;
		m_bCheckTempPath = bCheckTempPath;
	}

	@Override
	public void run() {

		imagePath = DownUtils.getImagePathByURL(mUrl,m_bCheckTempPath);

		File file = new File(imagePath);
		// Locking on the interned path makes tasks for the same local file, even from different
		// views, run one after another, so a later one finds the finished file and posts ON_EXIST.
		synchronized (imagePath.intern()) {
			final File orgfile = file;
			// A file that exists but fails to decode falls through and is downloaded again.
			if (orgfile.exists()) {
				Bitmap bitmaptemp = getBitmap(imagePath, mImageProcessor, mUrl);
				if (bitmaptemp != null) {
					mImageObject = new ImageObject(bitmaptemp, mUrl);
					mHandler.sendMessage(Message.obtain(mHandler, ON_EXIST,
							mImageObject));
					if (mNotify != null)
						mNotify.notifySucc();
					return;
				}
			}

			mHandler.sendMessage(Message.obtain(mHandler, ON_START));
			// The .bak sibling is recreated empty, so doFileGet starts at offset 0; the image path
			// gets the download only through the rename, after a complete read.
			file = new File(file.getPath() + ".bak");
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendMessage(Message.obtain(mHandler, ON_FAIL));
				if (mNotify != null)
					mNotify.notifyFail();
				return;
			}

			final File tmpfile = file;
			int ret = doFileGet(mUrl, tmpfile);
			// The bitmap sent with ON_END may still be null if decoding fails, and the view checks
			// for that.
			if (ret == 0 && tmpfile.length() != 0) {
				tmpfile.renameTo(orgfile);
				mImageObject = new ImageObject(getBitmap(imagePath, mImageProcessor, mUrl), mUrl);
				mHandler.sendMessage(Message.obtain(mHandler, ON_END,
						mImageObject));
				if (mNotify != null)
					mNotify.notifySucc();
			} else if (ret == -1) {
				mHandler.sendMessage(Message.obtain(mHandler, ON_CANCEL));
				if (mNotify != null)
					mNotify.notifyCancel();
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, ON_FAIL));
				if (mNotify != null)
					mNotify.notifyFail();
			}
		}
	}

	public static Bitmap getBitmap(String imagePath,
			final AsyncImageView.ImageProcessor imageProcessor, String url) {

		Bitmap bitmap = null;
		// The processor runs only when one is set and the path is non-empty. Otherwise the file is
		// decoded as is, and a missing or empty path ends in the caught FileNotFoundException with
		// null.
		if (imageProcessor == null || TextUtils.isEmpty(imagePath)) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(imagePath);
				bitmap = BitmapFactory.decodeStream(fis, null, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}

		} else {
			// 由外界传递的接口回调,调用有内存溢出的风险
			try {
				Bitmap processedBitmap = imageProcessor.processImage(imagePath);
				if (processedBitmap != null) {
					bitmap = processedBitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Caching under the url, not the path, means later cache hits in AsyncImageView show the
		// processed bitmap.
		if (bitmap != null) {
			// 缓存图片
			ImageLoaderCache.getInstance().addImageCache(url, bitmap);
		} else {
			Log.e(TAG, "getBitmap null url =" + url);
		}
		return bitmap;

	}

	/**
	 * 把sid信息附加在url中
	 * 
	 * @param sid
	 * @param url
	 * @return 附加sid后的url, 参数无效时返回null
	 */
	public static String appendSid2Url(String sid, String url) {
		// The sid is joined with '&', so url must already carry a query string.
		if (sid != null && !"".equals(sid) && url != null) {
			return url + "&sid=" + sid;
		}
		return null;
	}

	/**
	 * 下载图片url
	 * 
	 * @param httpUrl
	 * @param file
	 * @return 0 成功, -1 取消或长度未知, 其他为失败
	 */
	public int doFileGet(String httpUrl, File file) {
		int nRet = -100;
		if (httpUrl == null) {
			Log.e("doFileGet", "imageurl");
			return nRet;
		}
		
		URL fileURL;
		HttpURLConnection conn;
		long offset = 0;
		long total = 0;
		InputStream input = null;
		OutputStream fileOutput = null;
		boolean error = false;
		
		try {
			offset = file.length();
			fileURL = new URL(httpUrl);
			conn = (HttpURLConnection) fileURL.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			total = conn.getContentLength();
			if (total < 0) {
				Log.e("doFileGet", "total=" + total);	
				conn.disconnect();
				return -1;
			}

			fileOutput = new FileOutputStream(file);
			input = conn.getInputStream();
			// 检查是否压缩数据
			String conentEncoding = conn.getContentEncoding();
			if (conentEncoding != null
					&& conentEncoding.equalsIgnoreCase("gzip")) {
				input = new GZIPInputStream(input);
			}

			byte[] buffer = new byte[4096];
			int byteread;
			while ((byteread = input.read(buffer)) != -1) {
				if (bCancel) {
					Log.e("downCancel", "url=" + httpUrl);
					// Returning here still runs finally, which closes both streams; the partial
					// .bak remains until the next run deletes it.
					return -1;
				} else {
					fileOutput.write(buffer, 0, byteread);
					offset += byteread;
					if (mNotify != null) {
						mNotify.notify((int) total, (int) offset);
					}
				}
			}

		} catch (Exception e) {
			error = true;
			// A full disk empties the two portrait cache folders under Configuration.PATH; this
			// download still reports failure.
			if (e != null && e.getMessage() != null
					&& (e.getMessage().equals("No space left on device"))) {
				Log.e(TAG, e.toString());
				try {
					// 清理缓存图片目录
					FileUtils.cleanDirectory(FileUtils
							.creatFileByPath(Configuration.PATH
									+ "/portrait/160"));
					FileUtils.cleanDirectory(FileUtils
							.creatFileByPath(Configuration.PATH
									+ "/portrait/480"));

				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
				if (fileOutput != null) {
					try {
						fileOutput.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
		}
		// E.g. a Content-Length of 5000 read as 4096 + 904 bytes gives offset 5000 and returns 0,
		// while a stream ending early at 4096 bytes, or any exception, leaves -100.
		if (!error && offset != 0 && offset == total) {
			nRet = 0;
		}
		return nRet;
	}

	
}
