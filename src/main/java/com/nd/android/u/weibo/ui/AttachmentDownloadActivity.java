/*
 * Shows the download of one attachment named by the url, name and size extras, and lets the user
 * start, pause and resume it through FileDownloadService. The activity binds to the service in
 * onResume and unbinds in onPause. On connection it registers a progress listener, restores the
 * bar, text and button icon from the service, and only then wires the start/pause button.
 * starOrPause asks the service for the file's status to decide whether to start, pause or resume,
 * and when the listener reports this URL finished, the file is opened and the activity closes.
 */
package com.nd.android.u.weibo.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.weibo.buss.FileDownloadService;
import com.nd.android.u.weibo.buss.PauseableFileDownloader;
import com.nd.android.u.weibo.util.Utils;
import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileType;

import java.io.File;

public class AttachmentDownloadActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AttachementDownloadActivity";
	private ProgressBar mProgressBar;
	private TextView mTxtProgressText;
	private Button mBtnStartPause;
	private String mUrl;
	/**
	 * Size text shown as is after the slash of the progress line; it is never parsed.
	 */
	private String mFileSize;
	private String mFileName;
	private PauseableFileDownloader.SelfStatus status ;
	/**
	 * True between a connection and the next pause or disconnection; guards removing the listener.
	 */
	private boolean mBound;
	private FileDownloadService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.nd.android.u.oap.zxedu.R.layout.attachment_download);
		
		Intent intent = this.getIntent();
		if(intent != null) {
			mUrl = intent.getStringExtra("url");
			mFileName = intent.getStringExtra("name");
			mFileSize = intent.getStringExtra("size");
		}
		// Without a name or URL nothing can be shown or fetched, so the activity closes before
		// initView; when both are missing the log reports the name.
		if(TextUtils.isEmpty(mFileName) || TextUtils.isEmpty(mUrl)) {
			Log.e(TAG , TextUtils.isEmpty(mFileName) ? "file name is empty" : "url is empty");
			finish();
			return;
		}
		
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is removed so the service stops calling into a paused activity; it is
		// registered again on the next connection.
		if(mBound) {
			mService.unsetDownloadProgressUpdateListener();
			mBound = false;
		}
		unbindService(mConnection);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, FileDownloadService.class);
		// BIND_AUTO_CREATE creates the service if needed, so onServiceConnected is reached even
		// when no download has started yet.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	

	private void initView() {
		// FileType picks the large icon from the file name.
		FileType fileType = new FileType(mFileName);
		ImageView imgFileTypeIcon = (ImageView)findViewById(com.nd.android.u.oap.zxedu.R.id.file_type_icon);
		imgFileTypeIcon.setImageResource(fileType.getLargeSourceId());
		
		TextView txtName = (TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.file_name);
		txtName.setText(mFileName);
		
		mProgressBar = (ProgressBar)findViewById(com.nd.android.u.oap.zxedu.R.id.progress_bar);
		mBtnStartPause = (Button)findViewById(com.nd.android.u.oap.zxedu.R.id.start_pause);
		mTxtProgressText = (TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.progress_text);
		// Shown until the service connects and reports real progress.
		mTxtProgressText.setText("0/" + mFileSize);
		
		View back = findViewById(com.nd.android.u.oap.zxedu.R.id.back);
		back.setOnClickListener(this);
		
		String title = mFileName;
		// Names over 14 characters are cut to their first 5 and last 5 characters with "..."
		// between, so a 20-character name becomes 13 characters.
		if(mFileName.length() > 14) {
			title = mFileName.substring(0, 5) + "..." + mFileName.substring(mFileName.length() - 5, mFileName.length());
		}
		((TextView)findViewById(com.nd.android.u.oap.zxedu.R.id.actionbar_title)).setText(title);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case com.nd.android.u.oap.zxedu.R.id.back:
			this.finish();
			break;
		case com.nd.android.u.oap.zxedu.R.id.start_pause:
			starOrPause();
			break;
		}
	}

	/**
	 * 开始或暂停下载
	 */
	private void starOrPause() {
		
		// Downloads need mounted external storage; without it the user gets a toast and nothing
		// else changes.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!sdCardExist) {
			Toast.makeText(this, "sd卡暂时无法使用，请检查后再重试一遍", Toast.LENGTH_LONG).show();
			return;
		}
		
		// mService is set by now because the button gets its click listener only once the service
		// has connected.
		PauseableFileDownloader.SelfStatus status = mService.getStatus(mUrl, mFileName);
		
		// 未下过该文件
		if(status == null) {
			
			// A first download is sent as a started-service command carrying the URL and name, so
			// the service is started and not only bound.
			Intent intent = new Intent(this, FileDownloadService.class);
			intent.setAction("com.nd.android.u.oap.xy.ACTION_DOWNLOAD_FILE");
			intent.putExtra("url", mUrl);
			intent.putExtra("name", mFileName);
			startService(intent);
			
			mBtnStartPause.setBackgroundResource(com.nd.android.u.oap.zxedu.R.drawable.pause);
			
		} else if(status == PauseableFileDownloader.SelfStatus.RUNNING ||
				status == PauseableFileDownloader.SelfStatus.PENDING) {
			
			// 正在下载中
			mService.setPause(mUrl, true);
			// After pausing, the button shows the download icon so the next tap resumes.
			mBtnStartPause.setBackgroundResource(R.drawable.download);
		} else if(status == PauseableFileDownloader.SelfStatus.SUSPENDING) {
			
			// 暂停中
			mService.setPause(mUrl, false);
			mBtnStartPause.setBackgroundResource(com.nd.android.u.oap.zxedu.R.drawable.pause);
		}
		
	}
	
	/**
	 * 监听下载队列进度更新
	 *
	 */
	private class DownloadProgressUpdateListener implements PauseableFileDownloader.IDownloadListener {

		@Override
		public void updateStatus(String url, int percentage, long downloadedFileLength) {

			if(mUrl.equals(url)) {
				
				mProgressBar.setProgress(percentage);
				mTxtProgressText.setText(Utils.getSize(downloadedFileLength) + "/" + mFileSize);
			}
		}

		@Override
		public void finish(String url, String filePath) {
			
			if(mUrl.equals(url)) {
				
				openFile(filePath);
				AttachmentDownloadActivity.this.finish();
			}
		}
	}
	
	/**
	 * The intent comes from FileType for the downloaded file; if none fits or anything throws, a
	 * toast tells where the file was stored.
	 */
	private void openFile(String path) {
		try {
			FileType fileType = new FileType(new File(path));
			Intent intent = fileType.getIntent();
			if(intent != null) {
				startActivity(intent);
			} else {
				Toast.makeText(this, "无法打开此类型的文件， 文件已经存储在" + path, Toast.LENGTH_SHORT).show();
			}
		} catch(Exception e) {
			Toast.makeText(this, "无法打开此类型的文件， 文件已经存储在" + path, Toast.LENGTH_SHORT).show();
		}
	}
	
	 private ServiceConnection mConnection = new ServiceConnection() {
		 
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				// We've bound to FileDownloadService, cast the IBinder and get the service instance
				FileDownloadService.LocalBinder binder = (FileDownloadService.LocalBinder) service;
				mService = binder.getService();
				mService.setDownloadProgressUpdateListener(downloadListener);
				mBound = true;
				mBtnStartPause.setOnClickListener(AttachmentDownloadActivity.this);
				//获取当前的进度，mFileSize已经在前面赋值，用于界面设置
				int percentage =  mService.getNowProgress(mUrl);
				long currentDownLoadLength = mService.getNowDownloadLength(mUrl);
				mProgressBar.setProgress(percentage);
				mTxtProgressText.setText(Utils.getSize(currentDownLoadLength) + "/" + mFileSize);
				// The icon follows the service's status: no record, a suspended or a finished
				// download shows the download icon, while pending or running shows pause.
				PauseableFileDownloader.SelfStatus status = mService.getStatus(mUrl, mFileName);
				if(status == null) {
					mBtnStartPause.setBackgroundResource(R.drawable.download);
				}else{
					switch(status) {
					case PENDING:
					case RUNNING:
						mBtnStartPause.setBackgroundResource(com.nd.android.u.oap.zxedu.R.drawable.pause);
						break;
					case SUSPENDING:
					case FINISHED:
					default:
						mBtnStartPause.setBackgroundResource(R.drawable.download);
						break;
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				mService.unsetDownloadProgressUpdateListener();
				mBound = false;
			}
		    
			// One listener instance for this connection object, registered again on every connect.
			private DownloadProgressUpdateListener downloadListener = new DownloadProgressUpdateListener();
	};
}
