/*
 * Shows a remote image in an ImageView. A url is looked up first in ImageLoaderCache, and on a
 * miss a DownImageTask is queued on the DownUtils executor. The task reports back through an
 * ImageHandler, which turns each message into one of the ImageRequest callbacks below. Those
 * callbacks show a bitmap only while its url still equals mUrl. A default image covers the wait,
 * an optional outer Handler gets the size of the bitmaps shown, and pausing blocks new downloads
 * but not cache hits.
 */
package com.nd.android.u.image.asyncImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.nd.android.u.oap.zxedu.R;

public class AsyncImageView extends ImageView implements ImageRequest {
	private static final String TAG = "AsyncImageView";

	private static final int IMAGE_SOURCE_UNKNOWN = -1;
	private static final int IMAGE_SOURCE_RESOURCE = 0;
	private static final int IMAGE_SOURCE_DRAWABLE = 1;
	private static final int IMAGE_SOURCE_BITMAP = 2;
	/**
	 * The task in flight for mUrl, or null. reload starts a task only while this is null, and
	 * stopLoading or the task's own end message clears it.
	 */
	private DownImageTask mDownImageTask;

	private MsgNotify mNotify;
	private String mUrl;
	private Bitmap mBitmap;
	/**
	 * Chooses which default field setDefaultImage uses, so the last default setter called wins;
	 * UNKNOWN falls back to card_album_default.
	 */
	private int mImageSource = IMAGE_SOURCE_UNKNOWN;

	private int mDefaultResId;
	private Drawable mDefaultDrawable;
	private Bitmap mDefaultBitmap;
	private boolean mPaused;
	/**
	 * Replaced by reload for each task, so ImageHandler can tell the current task's messages apart
	 * from those of an older, stopped one.
	 */
	private ImageHandler mHandler;
	private Handler outHandler;
	private ImageProcessor mImageProcessor;
	
	private boolean m_bCheckTempPath = true;
	public void setCheckPath(boolean bCheck){
		m_bCheckTempPath = bCheck;
	}
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeDefaultValues();
	}

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 处理图像成bitmap
	 * 
	 * @param imageProcessor
	 */
	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageProcessor = imageProcessor;
	}

	/**
	 * ImageProcessor 图像处理器接口,调用时要注意内存问题
	 */
	public static interface ImageProcessor {
		/**
		 * 处理图像
		 * 
		 * @param imagePath
		 *            图像路径
		 * @return Bitmap 返回处理后的图像
		 */
		public Bitmap processImage(String imagePath);
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		mImageSource = IMAGE_SOURCE_DRAWABLE;
		mDefaultDrawable = drawable;
		setDefaultImage();
	}

	public void setDefaultImageBitmap(Bitmap bitmap) {
		mImageSource = IMAGE_SOURCE_BITMAP;
		mDefaultBitmap = bitmap;
		setDefaultImage();
	}

	public void setDefaultImageResource(int resId) {
		mImageSource = IMAGE_SOURCE_RESOURCE;
		mDefaultResId = resId;
		setDefaultImage();
	}

	private void initializeDefaultValues() {
		mImageSource = IMAGE_SOURCE_UNKNOWN;
		mPaused = false;
		mHandler = new ImageHandler(this);
	}

	/**
	 * Only a change has any effect. Going from paused to running retries the current url: it
	 * checks the cache again and downloads the image if it is still missing.
	 */
	public void setPaused(boolean paused) {
		if (mPaused != paused) {
			mPaused = paused;
			if (!mPaused) {
				loadImage();
			}
		}
	}

	/**
	 * Null is ignored, and the same url with a bitmap already loaded changes nothing. Unlike
	 * setImage, the old picture is not swapped for the default first. An empty url clears mBitmap
	 * and leaves the shown image as it is.
	 */
	public void setUrl(String url) {
		if (url != null) {
			if (mBitmap == null || mUrl == null || !mUrl.equals(url)) {
				stopLoading();
				mUrl = url;
				if (TextUtils.isEmpty(mUrl)) {
					mBitmap = null;
				} else {
					loadImage();
				}
			}
		}
	}

	/**
	 * Same checks as setUrl, but the default is shown before loading, so a reused view does not
	 * keep the previous url's picture; skipped calls are only logged.
	 */
	public void setImage(String url) {
		if (url != null && (mBitmap == null || mUrl == null || !mUrl.equals(url))) {
			setDefaultImage();
			stopLoading();
			mUrl = url;
			if (TextUtils.isEmpty(mUrl)) {
				mBitmap = null;
			} else {
				loadImage();
			}
		} else {
			Log.v(TAG, "url:" + url + " mUrl:" + mUrl + " mBitmap:" + mBitmap);
		}
	}

	/**
	 * Same as setImage, except that a skipped call is not logged.
	 */
	public void setDefaultImage(String url) {
		if (url != null) {
			if (mBitmap == null || mUrl == null || !mUrl.equals(url)) {
				setDefaultImage();
				stopLoading();
				mUrl = url;
				if (TextUtils.isEmpty(mUrl)) {
					mBitmap = null;
				} else {
					loadImage();
				}
			}
		}
	}

	// 先从缓存读
	private void loadImage() {
		mBitmap = ImageLoaderCache.getInstance().getImageCache(mUrl);
		if (mBitmap == null || mBitmap.isRecycled()) {
			// While paused, a miss starts nothing and the default image stays until
			// setPaused(false).
			if (!mPaused) {
				// 缓存中没有，则开始下载图片
				reload();
			}
		} else {
			setImageBitmap(mBitmap);
			setOutHanlerValue(mBitmap);
		}
	}

	private void reload() {
		// Keeps at most one task per view, and each task gets a fresh handler.
		if (mDownImageTask == null && mUrl != null) {
			mHandler = new ImageHandler(this);
			mDownImageTask = new DownImageTask(mUrl, mNotify, mHandler,
					mImageProcessor,m_bCheckTempPath);
			DownUtils.getExecutor().execute(mDownImageTask);
		}
	}

	private void setDefaultImage() {
		switch (mImageSource) {
		case IMAGE_SOURCE_RESOURCE:
			setImageResource(mDefaultResId);
			break;
		case IMAGE_SOURCE_DRAWABLE:
			setImageDrawable(mDefaultDrawable);
			break;
		// Only the bitmap default is reported to outHandler, since the other sources give no
		// Bitmap to measure.
		case IMAGE_SOURCE_BITMAP:
			setImageBitmap(mDefaultBitmap);
			setOutHanlerValue(mDefaultBitmap);
			break;
		default:
			setImageResource(R.drawable.card_album_default);
			break;
		}
	}

	/**
	 * Sends what=2 with arg1 set to the width and arg2 to the height, e.g. 160 and 120 for a
	 * 160x120 bitmap; nothing is sent when no outer handler is set.
	 */
	private void setOutHanlerValue(Bitmap bitmap) {
		if (outHandler != null) {
			Message msg = outHandler.obtainMessage();
			msg.arg1 = bitmap.getWidth();
			msg.arg2 = bitmap.getHeight();
			msg.what = 2;
			outHandler.sendMessage(msg);
		}
	}

	public void setMsgNotify(MsgNotify notify) {
		mNotify = notify;
	}

	/**
	 * bCancel makes the task's read loop return -1 at its next chunk, which ends in ON_CANCEL, and
	 * the executor is asked to remove the task as well. Clearing the field lets the next reload
	 * start a fresh task.
	 */
	public void stopLoading() {
		if (mDownImageTask != null) {
			mDownImageTask.bCancel = true; // 让HTTP下载撤消,从而回调onImageDownCancel方法
			DownUtils.getExecutor().remove(mDownImageTask);
			mDownImageTask = null;
		}
	}

	/**
	 * Built with no Looper argument, so it delivers on the thread that created it; the callbacks
	 * touch the view and so rely on that being the UI thread.
	 */
	class ImageHandler extends Handler {
		private ImageRequest mRequest;

		public ImageHandler(ImageRequest request) {
			mRequest = request;
		}

		public void handleMessage(Message msg) {
			if (mRequest == null) {
				return;
			}
			// A task that has ended is let go, so the next url gets a task of its own.
			if (msg.what != DownImageTask.ON_START && this == mHandler) mDownImageTask = null;
			switch (msg.what) {
			case DownImageTask.ON_START:
				mRequest.onImageDownStart();
				break;
			case DownImageTask.ON_FAIL:
				mRequest.onImageDownFail();
				break;
			case DownImageTask.ON_END: {
				ImageObject object = (ImageObject) msg.obj;
				mRequest.onImageDownSucc(object);
				break;
			}
			case DownImageTask.ON_CANCEL:
				mRequest.onImageDownCancel();
				break;
			case DownImageTask.ON_EXIST:
				ImageObject existobject = (ImageObject) msg.obj;
				mRequest.onImageExist(existobject);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	@Override
	public void onImageDownSucc(ImageObject object) {
		// The mUrl check drops results that arrive after the view moved on. The bitmap can still
		// be null when the downloaded file failed to decode.
		if (object != null && object.getUrl().equals(mUrl)) {
			Bitmap bm = object.getBitmap();
			if (bm != null && !bm.isRecycled()) {
				setImageBitmap(bm);
				setOutHanlerValue(bm);
				mBitmap = bm;
				Log.d("onImageDownSucc", "url=" + mUrl);
			}
		} else {
			Log.d("onImageDownSucc", "url not equal");
		}
	}

	@Override
	public void onImageExist(ImageObject object) {
		if (object != null && object.getUrl().equals(mUrl)) {
			Bitmap bm = object.getBitmap();
			if (bm != null && !bm.isRecycled()) {
				setImageBitmap(bm);
				setOutHanlerValue(bm);
				mBitmap = bm;
			}
		}
		Log.d("onImageExist", "url=" + mUrl);
	}

	@Override
	public void onImageDownCancel() {
		Log.d("onImageDownCancel", "url=" + mUrl);
	}

	@Override
	public void onImageDownStart() {
		Log.d("onImageDownStart", "url=" + mUrl);
	}

	@Override
	public void onImageDownFail() {
		Log.d("onImageDownFail", "url=" + mUrl);
	}

	public void setOutHandler(Handler outHandler) {
		this.outHandler = outHandler;
	}

	/**
	 * mBitmap is the cached instance, which other views may show too, so it is let go, not
	 * recycled; the default image is shown in its place.
	 */
	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			setDefaultImage();
			mBitmap = null;
		}
	}

	/**
	 * 返回当前的图片
	 * 
	 * @return 当前的 Bitmap
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
