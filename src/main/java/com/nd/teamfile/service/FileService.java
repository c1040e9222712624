package com.nd.teamfile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.type.FileInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads and uploads team files in the background.
 *
 * ACTION_DOWNLOAD_FILE takes the extras fid, gid, category and name; ACTION_UPLOAD_FILE takes
 * gid, category, path, fileInfo (the uploading row) and key (its key id). Progress and ends are
 * reported to the bound client's listeners on the main thread.
 */
public class FileService extends Service {
	public static final String ACTION_DOWNLOAD_FILE = "com.nd.teamfile.ACTION_DOWNLOAD_FILE";
	public static final String ACTION_UPLOAD_FILE = "com.nd.teamfile.ACTION_UPLOAD_FILE";

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;
	/** Downloads under way: file id to percent. */
	private HashMap<String, Integer> mapDownloadProgress = new HashMap<String, Integer>();
	/** Uploads under way: key id (as text) to percent. */
	private Map<String, Integer> mapUploadProgress = new HashMap<String, Integer>();
	private IDownloadProgressUpdateListener mDownloadListener;
	private IUploadProgressUpdateListener mUploadListener;

	public class LocalBinder extends Binder {
		public FileService getService() {
			return FileService.this;
		}
	}

	public interface IDownloadProgressUpdateListener {
		/** progress is a percent, or -1 when the download failed. */
		void onProgressUpdate(String fid, int progress);

		void onFinish(String fid, String path);

		/** No download or upload is left. */
		void AllFinish();
	}

	public interface IUploadProgressUpdateListener {
		void onProgressUpdate(String path, int progress);

		void onFinish(FileInfo fileInfo, String path);

		void AllFinish();

		/** The upload was refused or failed; fileInfo is the uploading row. */
		void onError(FileInfo fileInfo);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = Executors.newFixedThreadPool(3);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		if (ACTION_DOWNLOAD_FILE.equals(intent.getAction())) {
			String fid = intent.getStringExtra("fid");
			if (!mapDownloadProgress.containsKey(fid)) {
				mapDownloadProgress.put(fid, 0);
				download(fid, intent.getLongExtra("gid", 0L), intent.getIntExtra("category", 0), intent.getStringExtra("name"));
			}
		} else if (ACTION_UPLOAD_FILE.equals(intent.getAction())) {
			FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
			String key = String.valueOf(intent.getIntExtra("key", fileInfo.getKeyId()));
			mapUploadProgress.put(key, 0);
			upload(key, fileInfo, intent.getLongExtra("gid", 0L), intent.getIntExtra("category", 0), intent.getStringExtra("path"));
		}
		return START_NOT_STICKY;
	}

	private void download(final String fid, final long gid, final int category, final String name) {
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					final String path = TeamFileManager.getInstance(FileService.this).downloadFile(gid, category, fid, name,
							new TeamFileManager.ProgressListener() {
								public void onProgress(final int progress) {
									mHandler.post(new Runnable() {
										public void run() {
											mapDownloadProgress.put(fid, progress);
											if (mDownloadListener != null) {
												mDownloadListener.onProgressUpdate(fid, progress);
											}
										}
									});
								}
							});
					mHandler.post(new Runnable() {
						public void run() {
							mapDownloadProgress.remove(fid);
							if (mDownloadListener != null) {
								mDownloadListener.onFinish(fid, path);
							}
							checkAllFinish();
						}
					});
				} catch (final IOException e) {
					mHandler.post(new Runnable() {
						public void run() {
							mapDownloadProgress.remove(fid);
							Toast.makeText(FileService.this, "下载文件失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
							if (mDownloadListener != null) {
								mDownloadListener.onProgressUpdate(fid, -1);
							}
							checkAllFinish();
						}
					});
				}
			}
		});
	}

	private void upload(final String key, final FileInfo fileInfo, final long gid, final int category, final String path) {
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					final FileInfo stored = TeamFileManager.getInstance(FileService.this).uploadFile(gid, category, path,
							new TeamFileManager.ProgressListener() {
								public void onProgress(final int progress) {
									mHandler.post(new Runnable() {
										public void run() {
											mapUploadProgress.put(key, progress);
											if (mUploadListener != null) {
												mUploadListener.onProgressUpdate(path, progress);
											}
										}
									});
								}
							});
					stored.setKeyId(fileInfo.getKeyId());
					FileDb.getInstance(FileService.this).setUploaded(fileInfo.getKeyId(), stored);
					mHandler.post(new Runnable() {
						public void run() {
							mapUploadProgress.remove(key);
							if (mUploadListener != null) {
								mUploadListener.onFinish(stored, path);
							}
							checkAllFinish();
						}
					});
				} catch (final IOException e) {
					mHandler.post(new Runnable() {
						public void run() {
							mapUploadProgress.remove(key);
							Toast.makeText(FileService.this, "上传文件失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
							if (mUploadListener != null) {
								mUploadListener.onError(fileInfo);
							}
							checkAllFinish();
						}
					});
				}
			}
		});
	}

	private void checkAllFinish() {
		if (mapDownloadProgress.isEmpty() && mapUploadProgress.isEmpty()) {
			if (mDownloadListener != null) {
				mDownloadListener.AllFinish();
			}
			if (mUploadListener != null) {
				mUploadListener.AllFinish();
			}
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The last client is gone: its listeners must not be called any more. */
	@Override
	public boolean onUnbind(Intent intent) {
		unsetDownloadProgressUpdateListener();
		unsetUploadProgressUpdateListener();
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mExecutor.shutdown();
	}

	public HashMap<String, Integer> getMapDownloadProgress() {
		return mapDownloadProgress;
	}

	public Map<String, Integer> getMapUploadProgress() {
		return mapUploadProgress;
	}

	public void setDownloadProgressUpdateListener(IDownloadProgressUpdateListener listener) {
		mDownloadListener = listener;
	}

	public void unsetDownloadProgressUpdateListener() {
		mDownloadListener = null;
	}

	public void setUploadProgressUpdateListener(IUploadProgressUpdateListener listener) {
		mUploadListener = listener;
	}

	public void unsetUploadProgressUpdateListener() {
		mUploadListener = null;
	}
}
