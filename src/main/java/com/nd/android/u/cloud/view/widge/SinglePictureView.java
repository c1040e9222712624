/*
 * Shows one album photo full-screen with a title bar, a praise and comment bar, and share, save,
 * delete and set-as-avatar or set-as-show-photo actions. The constructor stores the photo, the
 * shared image list and the flags, then calls initView; initView binds the widgets and calls
 * setEventListeners, which ends by calling loadPic to start the download. Each network action runs
 * as a GenericTask subclass, and its TaskListener dismisses the dialog, shows a toast and updates
 * mInfo or the list when the task finishes. The cached path of the 480 image, imgPath, is shared
 * by share, save and the upload tasks, which report "still downloading" while that file is
 * missing. Photos with a gid above zero use separate like and delete tasks and a shorter menu.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.AlbumBrowserActivity;
import com.nd.android.u.cloud.activity.GroupAlbumActivity;
import com.nd.android.u.cloud.activity.PhotoCommentActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.com.PraiseCom;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Base64Encoder;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownImageTask;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.image.asyncimage.MaskLargeImageProcessor;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Clicks from the title bar, the praise view and the comment bar all arrive in onClick; any other
 * registered view, such as layoutTop, falls to the default branch and toggles the menu through
 * switchMenu.
 */
public class SinglePictureView extends BaseSingleView implements View.OnClickListener {
	public static final String TAG = "SinglePictureView";
	/**
	 * Number of times the upload tasks poll validateUpdateTime before giving up; with the 1000 ms
	 * sleep this waits up to about 5 seconds.
	 */
	public static final int COUNT = 5;

	/**
	 * Held softly so the decoded photo can be reclaimed under memory pressure; getBitmap decodes
	 * it again from imgPath when the reference is cleared.
	 */
	private SoftReference<Bitmap> mBitmap;
	/**
	 * The avatar and show bitmaps are produced in the upload tasks' background threads and read
	 * later by their listeners to fill the profile image caches.
	 */
	private Bitmap mMyAvatar = null;
	private Bitmap mMyAvatarSmall = null;
	private Bitmap mMyShowAvatar = null;
	private Bitmap mMyShowAvatarBig = null;
	private AsyncImageView.ImageProcessor mImageProcessor = new MaskLargeImageProcessor();
	protected android.app.ProgressDialog m_dialog;
	/**
	 * Private and never reassigned in this class, so the update listeners always dismiss m_dialog
	 * when it exists.
	 */
	private boolean m_bToast = true;
	/**
	 * Empty until loadPic derives the cache path from the 480 URL; share, save and getBitmap all
	 * test this file.
	 */
	private String imgPath = "";
	/**
	 * Set in initView to 73 dp in pixels and used as the popup's vertical offset below the top
	 * edge.
	 */
	private int height = 0;
	private Image mPhoto;
	private boolean isnewInstance;
	private ArrayList<Image> mImageList;
	private boolean isMy;
	private int mItemIndex;
	public PicMoreInfo mInfo;
	public Long oap_id;
	private GenericTask delPhotoTask;
	private GenericTask delGPhotoTask;

	private GenericTask updateAvatarTask;
	private GenericTask updateShowTask;
	private TextView tvPriase;
	private TextView tvReply;
	private TextView browsenum;
	private TextView edit;
	private View layoutComment;
	private TextView ivTitleName;
	private ImageView ivTitleBtnLeft;
	private ImageView tvMore, tvShare;
	private PopupWindow mPopWindow;
	private LayoutInflater mInflater;
	private GenericTask mLikeTask;
	private GenericTask mGLikeTask;
	private GenericTask mShareTask;

	/**
	 * Stays -1 unless the caller passes a category; it is sent with group deletes and handed back
	 * to GroupAlbumActivity.
	 */
	private int mCategory = -1;

	private boolean isGroupAlbum = false;

	private long mQid = 0;

	/**
	 * Every field must be assigned before initView runs, because initView and loadPic read mPhoto,
	 * mInfo, mImageList, isMy and mNum.
	 */
	public SinglePictureView(Activity context, Image photo, int num,
			int itemIndex, boolean isnewInstance,ArrayList<Image> mImageList,boolean isMy,Long oap_id,PicMoreInfo info,int category,long qid
			) {
		super(context);
		Log.v(TAG, "SinglePictureView");
		mActivity = context;
		this.mPhoto = photo;
		this.mNum = num;
		this.isnewInstance = isnewInstance;
		this.mImageList = mImageList;
		this.isMy = isMy;
		this.oap_id = oap_id;
		this.mInfo=info;
		this.mItemIndex = itemIndex;
		this.mCategory = category;

		this.mQid = qid;
		// A positive gid marks a group-album photo; this flag later picks the delete task and the
		// menu entries.
		if ((null != mPhoto) && (0 < mPhoto.getGid())) {
			isGroupAlbum = true;
		}
		initView();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout to the view itself, so the following
		// findViewById calls search that layout.
		mInflater.inflate(R.layout.image_switcher, this);
		mImageView = (AsyncImageView) findViewById(com.nd.weibo.R.id.image);
		layoutTop = (RelativeLayout) findViewById(R.id.layoutTop);

		browsenum = (TextView) findViewById(R.id.browse_num);
		tvPriase = (TextView) findViewById(R.id.tvPraise);
		tvReply = (TextView) findViewById(R.id.tvReply);
		edit = (TextView) findViewById(R.id.edit);
		layoutComment = findViewById(R.id.layoutComment);
		// Without mInfo there are no praise or comment counts to show, so the praise and comment
		// controls are disabled.
		if (null != mInfo) {
			updateLikeDrawable();
			updateReplyDrawable();
		} else {
			setButtonEnable(false);
		}
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivBack);
		tvShare = (ImageView) findViewById(R.id.ivShare);
		tvMore = (ImageView) findViewById(R.id.ivMore);
		// The same ivMore view opens the menu for the owner and saves directly for others; onClick
		// applies the same isMy test.
		if (isMy) {
			tvMore.setImageResource(R.drawable.bt_more);
		} else {
			tvMore.setImageResource(R.drawable.bt_download);
		}
		TextView tv = (TextView) findViewById(R.id.pic_index);
		// For mNum 0 in a list of 5 images, this shows "1 / 5".
		tv.setText(String.format("%d / %d", mNum + 1, mImageList.size()));

		ivTitleName.setText(mActivity.getString(R.string.browse_photo));
		// The menu is shown only on the page whose index matches the global index and only when
		// the view is newly created; every other page starts with the menu hidden.
		if (GlobalVariable.getInstance().getmIndex() == mNum && isnewInstance) {
			showMenu();
		} else {
			hideMenu();
		}

		if (mPhoto != null) {
			browsenum.setText(mPhoto.getNav_cnt() + "");
		}

		DisplayMetrics dm = new DisplayMetrics();
		dm = mActivity.getApplicationContext().getResources()
				.getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// For example, a density of 2.0 gives 146 px.
		height = (int) (73 * dm.density);

		setEventListeners();
	}

	/**
	 * When mInfo is set, ispraise 1 shows the praise_over icon and any other value shows
	 * praise_normal; a count of 0 leaves the text empty rather than showing "0".
	 */
	private void updateLikeDrawable() {
		if (null == mInfo) {
			tvPriase.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.like), null, null,
					null);
		} else {
			if (mInfo.getIspraise() == 1) {
				tvPriase.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.praise_over),
						null, null, null);
			} else {
				tvPriase.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.praise_normal),
						null, null, null);
			}
			if (mInfo.getPraiseCount() != 0) {
				tvPriase.setText(String.valueOf(mInfo.getPraiseCount()));
			} else
				tvPriase.setText("");
		}
	}

	/**
	 * A missing mInfo or a zero comment count clears the text.
	 */
	private void updateReplyDrawable() {
		if (null != mInfo && mInfo.getCommentCount() != 0) {
			tvReply.setText(String.valueOf(mInfo.getCommentCount()));
		} else
			tvReply.setText("");
	}

	/**
	 * Ends by calling loadPic, so the download starts as soon as construction finishes.
	 */
	public void setEventListeners() {
		mImageView.setOnTouchListener(this);

		ivTitleBtnLeft.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		layoutTop.setOnClickListener(this);
		tvPriase.setOnClickListener(this);
		layoutComment.setOnClickListener(this);

		loadPic();
	}

	/**
	 * The local path comes from the bare 480 URL, while the URL sent to the image view has the
	 * session id appended; the 160 thumbnail is set as the placeholder while it loads.
	 */
	private void loadPic() {
		mImageView.setOutHandler(mHandler);
		mImageView.setImageProcessor(mImageProcessor);
		String mUrl = mPhoto.getUrl_480();

		imgPath = DownUtils.getImagePathByURL(mUrl, false);
		// If the file is already cached, this fills the soft reference ahead of the share, save
		// and upload actions.
		getBitmap();
		mImageView.setDefaultImageBitmap(getDefaultImage(mPhoto.getUrl_160()));
		mImageView
				.setUrl(DownImageTask.appendSid2Url(GlobalVariable
						.getInstance().getSysconfiguration().getSessionId(),
						mUrl));
	}

	/**
	 * Looks for the 160 px thumbnail under the external storage portrait/160 folder, decodes it if
	 * it exists, and otherwise returns the card_album_default resource; a failed decode or an
	 * exception also falls back to that resource.
	 */
	public Bitmap getDefaultImage(String mUrl) {
		String imagePath = null;
		Bitmap mBitmap = null;
		String rootUrl = Environment.getExternalStorageDirectory() + "/"
				+ Configuration.PATH + "/portrait/160/";
		String imageName = DownUtils.getImageNameByURL(mUrl, false);
		imagePath = new StringBuilder().append(rootUrl).append(imageName)
				.toString();
		if (imagePath == null || imagePath.equals("")) {
			Log.e("getImagePathByURL", "getImagePathByURL = NULL");
			mBitmap = drawableToBitmap(R.drawable.card_album_default);
		} else if (new File(imagePath.toString()).exists()) {
			try {
				mBitmap = BitmapFactory.decodeFile(imagePath);
				if (mBitmap == null) {
					mBitmap = drawableToBitmap(R.drawable.card_album_default);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				mBitmap = drawableToBitmap(R.drawable.card_album_default);
			}
		} else {
			mBitmap = drawableToBitmap(R.drawable.card_album_default);
		}
		return mBitmap;
	}

	/**
	 * Returns null when decoding throws a RuntimeException, after asking for a garbage collection.
	 */
	public Bitmap drawableToBitmap(int id) {
		Bitmap bitmap = null;
		try {
			Resources res = mActivity.getResources();
			bitmap = BitmapFactory.decodeResource(res, id);
		} catch (RuntimeException e) {
			System.gc();
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ivBack:
			mActivity.finish();
			break;

		case R.id.edit:
		case R.id.layoutComment:
		case R.id.tvReply:
			// 进入查看评论列表
			Intent intent = new Intent(mActivity, PhotoCommentActivity.class);
			Bundle myBundle = new Bundle();
			myBundle.putSerializable("Image", mPhoto);
			myBundle.putLong("oap_id", oap_id);
			myBundle.putSerializable("Info", mInfo);
			myBundle.putInt("index", mNum);
			intent.putExtras(myBundle);
			mActivity.startActivity(intent);
			break;

		case R.id.ivShare:
			// ShareTask posts the file at imgPath, so sharing is refused while the download has
			// not yet produced it.
			File file = new File(imgPath);

			if (file.exists()) {
				doShare();
			} else {
				ToastUtils.display(mActivity, "对不起，图片下载中，请稍后再试...");
			}
			break;

		case R.id.ivMore:
			if (isMy) {
				cancelHandHideMenu();
				showMorePopupWindow();
			} else {
				doSave();
			}

			break;

		case R.id.tvPraise:
			doLike();
			break;

		default:
			switchMenu();
			break;
		}
	}

	/**
	 * Decodes only when the reference is absent or cleared and the file exists; it returns null
	 * when the file is still missing.
	 */
	private Bitmap getBitmap() {
		if (mBitmap == null || mBitmap.get() == null) {
			File file = new File(imgPath);

			if (file.exists()) {
				Bitmap decoded = BitmapFactory.decodeFile(imgPath);
				mBitmap = new SoftReference<Bitmap>(decoded);
			}

		}
		return mBitmap == null ? null : mBitmap.get();
	}

	private void setPraiseEnable(boolean isEnable) {
		tvPriase.setEnabled(isEnable);
	}

	/**
	 * A running share task blocks a second start. No listener is set, so success or failure is
	 * reported only by the NdWeiboListener callbacks inside ShareTask.
	 */
	private void doShare() {
		if (mShareTask == null
				|| AsyncTask.Status.RUNNING != mShareTask.getStatus()) {
			ToastUtils.display(mActivity, "分享图片中，请稍候...");
			mShareTask = new ShareTask();
			mShareTask.setListener(null);
			TaskParams params = new TaskParams();

			mShareTask.execute(params);
		}
	}

	/**
	 * Group photos go through GLikeTask and other photos through LikeTask; both use
	 * likeTaskListener, and a task that is still running is not started again.
	 */
	private void doLike() {
		if (mPhoto.getGid() > 0) {
			if (mGLikeTask == null
					|| AsyncTask.Status.RUNNING != mGLikeTask.getStatus()) {
				mGLikeTask = new GLikeTask();
				mGLikeTask.setListener(likeTaskListener);
				TaskParams params = new TaskParams();

				mGLikeTask.execute(params);
			}
		} else {
			if (mLikeTask == null
					|| AsyncTask.Status.RUNNING != mLikeTask.getStatus()) {
				mLikeTask = new LikeTask();
				mLikeTask.setListener(likeTaskListener);
				TaskParams params = new TaskParams();

				mLikeTask.execute(params);
			}
		}
	}

	@Override
	public void releaseBitmap() {
		mPhoto = null;
		mImageView.stopLoading();
		mImageView.setImageDrawable(null);
		stopTask();
	}

	/**
	 * Shows an indeterminate ProgressDialog and keeps it in m_dialog, so the task listeners can
	 * dismiss it when the task ends.
	 */
	protected void begin(String title, String content) {
		m_dialog = android.app.ProgressDialog.show(mActivity, title, content,
				true);

	}

	/**
	 * Adds a praise when ispraise is 0 and removes it otherwise; it does not change mInfo, because
	 * likeTaskListener flips the state after an OK result.
	 */
	private class LikeTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			boolean bRet = false;
			if (mInfo.getIspraise() == 0) {
				try {
					bRet = new PraiseCom().facepraiseadd(oap_id,
							GlobalVariable.getInstance().getUid(),
							mPhoto.getImageId());
				} catch (HttpException e) {
					e.printStackTrace();
				}
			} else {
				try {
					bRet = new PraiseCom().facepraisedel(oap_id,
							GlobalVariable.getInstance().getUid(),
							mPhoto.getImageId());
				} catch (HttpException e) {
					e.printStackTrace();
					bRet = false;
				}
			}
			return bRet ? TaskResult.OK : TaskResult.FAILED;
		}
	}

	/**
	 * Asks the server whether the group photo is already liked and sends unlike or like to match,
	 * setting ispraise to 1 or 0 before the listener runs.
	 */
	private class GLikeTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			try {
				if (AlbumCom.getInstance().IsGLike(
						String.valueOf(mPhoto.getGid()),
						String.valueOf(mPhoto.getImageId()))) {
					AlbumCom.getInstance().doGUnlike(
							String.valueOf(mPhoto.getGid()),
							String.valueOf(mPhoto.getImageId()));
					mInfo.setIspraise(1);
				} else {
					AlbumCom.getInstance().doGLike(
							String.valueOf(mPhoto.getGid()),
							String.valueOf(mPhoto.getImageId()));
					mInfo.setIspraise(0);
				}
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Passes the cached file at imgPath to postTweet with mQid; the callbacks show their toasts
	 * through runOnUiThread, and the task itself returns null.
	 */
	private class ShareTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			Manager.getInstance(mActivity).postTweet(mQid, "分享图片", imgPath, null,
					null, false, new NdWeiboListener() {

						@Override
						public void onError(int BusinessID, NdWeiboException e) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.display(mActivity, "分享图片到微博操作失败！");
								}

							});

						}

						@Override
						public void onComplete(int BusinessID, Object Content) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.display(mActivity, "分享图片到微博操作成功！");
								}

							});

						}
					});
			return null;
		}
	}

	/**
	 * Disables the praise view while the request runs. For example, on an OK result with ispraise
	 * 0 and count 4, mInfo becomes ispraise 1 and count 5 and the icon is redrawn; a FAILED result
	 * leaves mInfo as it was.
	 */
	private TaskListener likeTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			setPraiseEnable(false);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			setPraiseEnable(true);
			int isPraise = mInfo.getIspraise();
			int count = mInfo.getPraiseCount();
			String content = "";
			if (result == TaskResult.OK) {
				// Subtracting from 1 toggles between 0 and 1.
				mInfo.setIspraise(1 - isPraise);
				if (isPraise == 0) {
					content = "赞成功！";
					mInfo.setPraiseCount(count + 1);
				} else {
					content = "取消赞成功！";
					mInfo.setPraiseCount(count - 1);
				}
				updateLikeDrawable();
			} else if (result == TaskResult.FAILED) {
				if (isPraise == 0) {
					content = "赞失败！";
				} else {
					content = "取消赞失败！";
				}
			}
			ToastUtils.display(mActivity, content);
		}
	};

	/**
	 * Confirming calls doDelPhoto, which chooses the group or personal delete task; cancelling
	 * only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("删除该张照片?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDelPhoto();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Takes the photo id from the caller instead of mPhoto, but reports through the same listener
	 * as the menu delete.
	 */
	public void delPhote(long pid) {
		if (delPhotoTask == null
				|| AsyncTask.Status.RUNNING != delPhotoTask.getStatus()) {
			delPhotoTask = new DelPhotoTask();
			delPhotoTask.setListener(mDelPhotoTaskListener);
			TaskParams params = new TaskParams();
			params.put("pid", pid);

			delPhotoTask.execute(params);
		}
	}

	// 设置操作按钮是否可用
	@Override
	public void setButtonEnable(boolean isEnable) {
		tvPriase.setEnabled(isEnable);
		tvPriase.setClickable(isEnable);

		tvReply.setEnabled(isEnable);
		tvReply.setClickable(isEnable);
		layoutComment.setEnabled(isEnable);
		layoutComment.setClickable(isEnable);
		edit.setEnabled(isEnable);
		edit.setClickable(isEnable);

	}

	/**
	 * On success it removes the photo's local album record, keyed by the current UAP uid and the
	 * file DNA, then removes index mNum from mImageList; that is the same list object the
	 * constructor received, so the caller sees the removal.
	 */
	private TaskListener mDelPhotoTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin("删除该照片", "正在删除，请稍候...");

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				if (GlobalVariable.getInstance().getSysconfiguration() != null) {
					DaoFactory
							.getInstance()
							.getAlbumDao()
							.deleteAlbum(
									GlobalVariable.getInstance()
											.getSysconfiguration().getUapUid(),
									mPhoto.getFile_dna());
				}
				mImageList.remove(mNum);
				// When the last photo is gone, it opens AlbumBrowserActivity with the empty list
				// and the OAP and UAP ids, then finishes this activity.
				if (mImageList.size() == 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, AlbumBrowserActivity.class);
					intent.putExtra("albumlist", mImageList);
					intent.putExtra("OAP_ID", oap_id.longValue());
					intent.putExtra("UAP_ID", (int) mPhoto.getUid());
					mActivity.startActivity(intent);
					mActivity.finish();
				}

			} else {
				ToastUtils.display(mActivity, "删除失败");
			}
			if (delPhotoTask != null && delPhotoTask.getStatus() == Status.RUNNING) {
				delPhotoTask.cancel(true);
			}
		}
	};

	private TaskListener mDelGPhotoTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin("删除该照片", "正在删除，请稍候...");

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				// After releaseBitmap mPhoto is null, so the local cleanup is skipped and a toast
				// is shown instead.
				if ((null == mPhoto) || (null == mImageList)) {
					ToastUtils.display(mActivity, "图片正在下载中，请稍后再试！");
					return;
				}
				if (GlobalVariable.getInstance().getSysconfiguration() != null) {
					DaoFactory.getInstance().getGroupAlbumDao()
							.deleteImage(mPhoto.getImageId(), mPhoto.getGid());
				}
				mImageList.remove(mNum);
				// After the last group photo is deleted, it returns to GroupAlbumActivity with the
				// gid, category and qid, then finishes this activity.
				if (mImageList.size() == 0) {
					Intent intent = new Intent();
					intent.putExtra("gid", mPhoto.getGid());
					intent.putExtra("category", mCategory);
					intent.putExtra("qid", mQid);
					intent.setClass(mActivity, GroupAlbumActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();				
				}

			} else {
				ToastUtils.display(mActivity, "删除失败");
			}
			if (delGPhotoTask != null
					&& delGPhotoTask.getStatus() == Status.RUNNING) {
				delGPhotoTask.cancel(true);
			}
		}
	};

	/**
	 * If "pid" cannot be read, imageid stays 0 and the delete request is still sent with it.
	 */
	private class DelPhotoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];

			long imageid = 0;
			try {
				imageid = param.getLong("pid");

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				AlbumCom.getInstance().delPhoto(imageid);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;

		}
	}

	/**
	 * Both ids come from the params filled in doDelPhoto; a gid of 0 or less returns FAILED
	 * without any request, and an HTTP or JSON error also returns FAILED.
	 */
	private class DelGPhotoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];

			long imageid = 0;
			long gid = 0;
			try {
				imageid = param.getLong("pid");
				gid = param.getLong("gid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (gid > 0) {
					AlbumCom.getInstance().delGPhoto(String.valueOf(gid), null,
							String.valueOf(imageid), mCategory);
				} else {
					return TaskResult.FAILED;
				}
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;

		}
	}

	/**
	 * The popup is built once and reused. Group albums list only save and delete, so positions 2
	 * and 3 never occur there; the other list adds set-as-avatar and set-as-show-photo. On a 1080
	 * px wide screen the popup is 1080 / 2 - 10 = 530 px wide.
	 */
	public void showMorePopupWindow() {
		if (mPopWindow == null) {
			ListView lv = new ListView(mActivity);
			lv.setBackgroundResource(com.nd.weibo.R.color.white);
			DisplayMetrics displayMetrics = null;

			displayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			String[] content = null;
			if (isGroupAlbum) {
				content = new String[] { "保存", "删除图片" };
			} else {
				content = new String[] { "保存", "删除图片", "设置为头像", "设置为形象照" };
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
					R.layout.more_opera, R.id.tvContent, content);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						doSave();
						break;
					case 1:
						showDialog();
						break;
					case 2:
						updateAvatar();
						break;
					case 3:
						updateShow();
						break;

					}
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
				}
			});
			mPopWindow = new PopupWindow(lv,
					(displayMetrics.widthPixels / 2) - 10, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			// A background drawable is set together with outside-touchable, so a tap outside the
			// popup closes it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setFocusable(true);
			mPopWindow.setOutsideTouchable(true);
		}
		// Anchored at the top right of the window and pushed down by height, so it sits below the
		// title bar.
		mPopWindow.showAtLocation(mImageView, Gravity.RIGHT | Gravity.TOP, 0,
				height);
	}

	/**
	 * Group photos send both pid and gid; personal photos send only pid. A task that is still
	 * running is not started again.
	 */
	protected void doDelPhoto() {
		if (isGroupAlbum) {
			if (delGPhotoTask == null
					|| AsyncTask.Status.RUNNING != delGPhotoTask.getStatus()) {
				delGPhotoTask = new DelGPhotoTask();
				delGPhotoTask.setListener(mDelGPhotoTaskListener);
				TaskParams params = new TaskParams();
				params.put("pid", mPhoto.getImageId());
				params.put("gid", mPhoto.getGid());

				delGPhotoTask.execute(params);
			}
		} else {
			if (delPhotoTask == null
					|| AsyncTask.Status.RUNNING != delPhotoTask.getStatus()) {
				delPhotoTask = new DelPhotoTask();
				delPhotoTask.setListener(mDelPhotoTaskListener);
				TaskParams params = new TaskParams();
				params.put("pid", mPhoto.getImageId());

				delPhotoTask.execute(params);
			}
		}
	}

	/**
	 * Copies the cached file into DCIM/camera under the name taken from the 480 URL, 1 KB at a
	 * time, then inserts a MediaStore row marked image/jpeg and timestamped now, so galleries list
	 * it.
	 */
	protected void doSave() {// 保存图片存储
		File source = new File(imgPath);
		if (source.exists() && (mPhoto != null)) {
			ToastUtils.display(mActivity, "开始保存图片...");
			String path = Environment.getExternalStorageDirectory()
					+ "/DCIM/camera/";// 文件夹路径

			String name = DownUtils.getImageNameByURL(mPhoto.getUrl_480(),
					false);

			FileInputStream fileIn = null;
			FileOutputStream fileOut = null;
			try {
				fileIn = new FileInputStream(source);
				// If the folder does not exist, the FileOutputStream constructor throws
				// FileNotFoundException, which leads to the failure toast.
				fileOut = new FileOutputStream(path + name);
				byte[] buffer = new byte[1024];
				int nLen = 0;
				while ((nLen = fileIn.read(buffer)) != -1) {
					fileOut.write(buffer, 0, nLen);
				}
				File mPath = new File(path + name);
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, mPath
						.toString());
				values.put(MediaStore.Images.ImageColumns.DESCRIPTION,
						"save image ---");
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE,
						"image/jpeg");
				values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
						new Date().getTime());
				ContentResolver resolver = mActivity.getContentResolver();
				resolver.insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				ToastUtils.display(mActivity, "保存图片成功！");
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastUtils.display(mActivity, "保存图片失败！");
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.display(mActivity, "保存图片失败！");
			} finally {
				if (fileOut != null) {
					try {
						fileOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			ToastUtils.display(mActivity, "图片正在下载中，请稍后再试！");
		}
	}

	/**
	 * Starts UpdateAvatarTask unless one is already running.
	 */
	public void updateAvatar() {
		if (mActivity != null) {
			if (updateAvatarTask == null
					|| updateAvatarTask.getStatus() != Status.RUNNING) {
				updateAvatarTask = new UpdateAvatarTask();
				updateAvatarTask.setListener(mUpdateAvatarTaskListener);
				TaskParams params = new TaskParams();

				updateAvatarTask.execute(params);
			}
		}
	}

	public void updateShow() {
		if (mActivity != null) {
			if (updateShowTask == null
					|| updateShowTask.getStatus() != Status.RUNNING) {
				updateShowTask = new UpdateShowTask();
				updateShowTask.setListener(mUpdateShowTaskListener);
				TaskParams params = new TaskParams();

				updateShowTask.execute(params);
			}
		}
	}

	/**
	 * Returns CANCELLED when the photo is not yet decodable, which the listener reports as still
	 * downloading.
	 */
	class UpdateAvatarTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			if (getBitmap() == null) {
				return TaskResult.CANCELLED;
			}

			// Scales the photo to 100x100 for the large avatar, then scales that result to 40x40
			// for the small one; both are sent as Base64 PNG.
			mMyAvatar = BitmapToolkit.zoomBitmap(getBitmap(), 100, 100);
			mMyAvatarSmall = BitmapToolkit.zoomBitmap(mMyAvatar, 40, 40);
			if (mMyAvatar != null && mMyAvatarSmall != null) {
				String mMyPortraitURL = Base64Encoder.encodeToPNG(mMyAvatar);
				String mMyPortraitSmallURL = Base64Encoder
						.encodeToPNG(mMyAvatarSmall);
				try {
					OapRequestProcessImpl.getInstance().modifyImage(
							mMyPortraitSmallURL, mMyPortraitURL);
					// After the upload, this polls the head image cache up to COUNT times, one
					// second apart; the result is OK whether or not the check passes.
					for (int i = 0; i < COUNT; i++) {
						if (OapApplication.getmProfileHeadImageCacheManager()
								.getHeadImageManager()
								.validateUpdateTime(
										GlobalVariable.getInstance().getUid())) {
							break;
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof HttpException) {
						// A 409 status is not treated as failure at once: the cache is polled up
						// to 5 times, 800 ms apart, and OK is returned as soon as the check
						// passes; otherwise the task ends FAILED.
						if (((HttpException) e).getStatusCode() == 409) {
							Log.i(TAG, "SocketTimeoutERROR");

							for (int i = 0; i < COUNT; i++) {
								if (OapApplication
										.getmProfileHeadImageCacheManager()
										.getHeadImageManager()
										.validateUpdateTime(
												GlobalVariable.getInstance()
														.getUid())) {
									return TaskResult.OK;
								} else {
									try {
										Thread.sleep(800);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									continue;
								}
							}
						}
					}
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			} else {
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * Uploads the photo at full size as the large show image and a 150x200 scaled copy as the
	 * small one, both as Base64 JPEG.
	 */
	class UpdateShowTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			if (getBitmap() == null) {
				return TaskResult.CANCELLED;
			}

			// Copies the decoded bitmap, so the scaled and encoded result does not depend on the
			// soft-referenced original.
			mMyShowAvatarBig = Bitmap.createBitmap(getBitmap());
			mMyShowAvatar = BitmapToolkit.zoomBitmap(mMyShowAvatarBig, 150,
					200);
			if (mMyShowAvatar != null && mMyShowAvatarBig != null) {
				String mMyPortraitURL = Base64Encoder.encodeToJPG(mMyShowAvatar);
				String mMyShowAvatarURL = Base64Encoder
						.encodeToJPG(mMyShowAvatarBig);
				try {
					new OapImageSupportCom().modifyShow(mMyPortraitURL,
							mMyShowAvatarURL);
					for (int i = 0; i < COUNT; i++) {
						if (OapApplication.getmProfileHeadImageCacheManager()
								.getHeadImageManager()
								.validateUpdateTime(
										GlobalVariable.getInstance().getUid())) {
							break;
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure other than an HTTP 409 returns FAILED; after a 409 the cache is
					// polled up to COUNT times, 800 ms apart, and the task then returns OK
					// whatever the poll found.
					if (!(e instanceof HttpException)
							|| ((HttpException) e).getStatusCode() != 409) {
						return TaskResult.FAILED;
					}
					if (e instanceof HttpException) {
						if (((HttpException) e).getStatusCode() == 409) {
							Log.i(TAG, "SocketTimeoutERROR");

							for (int i = 0; i < COUNT; i++) {
								if (OapApplication
										.getmProfileHeadImageCacheManager()
										.getHeadImageManager()
										.validateUpdateTime(
												GlobalVariable.getInstance()
														.getUid())) {
									break;
								} else {
									try {
										Thread.sleep(800);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									continue;
								}
							}
						}
					}
				}
				return TaskResult.OK;
			} else {
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * On OK, puts the new 100x100 avatar into the head image cache for the current user, if one is
	 * set, and calls imageChange2C(0, 0); CANCELLED and other results only show a toast.
	 */
	private TaskListener mUpdateAvatarTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin("更改头像中", "正在保存,请稍候..");

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				BindUser bindUser = GlobalVariable.getInstance().getCurrentUser();
				if (GlobalVariable.getInstance()
						.getCurrentUser() != null) {
					OapApplication.getmProfileHeadImageCacheManager().changeUserImage(
									bindUser.getUid(),
									mMyAvatar);
				}
				CallPlatformIImpl.getInstance().imageChange2C(0, 0);
				ToastUtils.display(mActivity, "头像上传成功!");
			} else if (result == TaskResult.CANCELLED) {
				ToastUtils.display(mActivity, "图片正在下载，请稍候设置头像!");
			} else {
				ToastUtils.display(mActivity, "头像上传失败!");
			}
			if (m_dialog != null && m_bToast) {
				m_dialog.dismiss();
			}

		}

		@Override
		public String getName() {
			return "deleteGroup";
		}
	};

	/**
	 * On OK, puts the 150x200 show image into the show image cache for the current user, if one is
	 * set, and calls imageChange2C(0, 0).
	 */
	private TaskListener mUpdateShowTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin("更改形象照中", "正在保存,请稍候..");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				BindUser bindUser = GlobalVariable.getInstance().getCurrentUser();
				if (GlobalVariable.getInstance()
						.getCurrentUser() != null) {
					OapApplication.getmProfileUserShowImageCacheManager().putCache(bindUser.getUid(), mMyShowAvatar);
				}
				CallPlatformIImpl.getInstance().imageChange2C(0, 0);
				ToastUtils.display(mActivity, "形象照上传成功!");
			} else if (result == TaskResult.CANCELLED) {
				ToastUtils.display(mActivity, "图片正在下载，请稍候设置形象照!");
			} else {
				ToastUtils.display(mActivity, "形象照上传失败!");
			}
			if (m_dialog != null && m_bToast) {
				m_dialog.dismiss();
			}
		}
	};

	/**
	 * Cancels the personal delete, avatar and show tasks if they are running; releaseBitmap calls
	 * this while the page is torn down.
	 */
	public void stopTask() {
		if (delPhotoTask != null && delPhotoTask.getStatus() == Status.RUNNING) {
			delPhotoTask.cancel(true);
		}
		if (updateAvatarTask != null
				&& updateAvatarTask.getStatus() == Status.RUNNING) {
			updateAvatarTask.cancel(true);
		}
		if (updateShowTask != null
				&& updateShowTask.getStatus() == Status.RUNNING) {
			updateShowTask.cancel(true);
		}
	}

}
