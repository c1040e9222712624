/*
 * Shows a group's shared file list and lets the user download, open, share, upload and delete
 * files through a bound FileService. onCreate copies the group id, category, qid and owner id from
 * the launching intent into static Env fields, builds the list with a header view, and binds to
 * the service. Once connected, progress listeners are registered and a RefreshTask loads the
 * capacity and the file list. Item clicks start downloads or open cached files, long clicks offer
 * deletion through DeleteFileTask, and a file picked in FileExplorer is stored in FileDb and
 * handed to the service for upload. Service callbacks update the adapter's progress or trigger
 * refreshes, and mHandler handles share and open messages posted through the adapter.
 */
package com.nd.teamfile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.teamfile.Env;
import com.nd.teamfile.R;
import com.nd.teamfile.appwidget.PullToRefreshListView;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.FileType;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.service.FileService;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;
import com.nd.teamfile.util.Util;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The activity is its own listener for item clicks, long clicks, pull-to-refresh and the two
 * title-bar buttons.
 */
public class FileListActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,PullToRefreshListView.OnRefreshListener,View.OnClickListener{
	
    private PullToRefreshListView listView;
	private FileListAdapter mAdapter;
	/**
	 * Set only in onServiceConnected; RefreshTask.onPostExecute and doItemLongClick read it
	 * without a null check.
	 */
	private FileService mService;
	/**
	 * True between onServiceConnected and onServiceDisconnected or onDestroy; it controls whether
	 * the service listeners are cleared in onDestroy.
	 */
	private boolean mBound = false;
	private ImageView mBtnAddUploadFile;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int REQUEST_PICK = 0;
	private ProgressBar mUsageProgressBar;
	private TextView mUsageTextView;
	private TextView no_file_header;
	private ImageView mBtnHome;
	
	/**
	 * Assigned in RefreshTask.onPreExecute and later used by DeleteFileTask and isFileInShare, so
	 * those run only after a refresh has started.
	 */
	TeamFileManager mManager;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Env fields are static and are read by the tasks and service intents below; a missing
        // extra leaves the value 0.
        Env.gid = this.getIntent().getLongExtra("gid", 0L);
        Env.category = this.getIntent().getIntExtra("category", 0);
        Env.qid = this.getIntent().getLongExtra("qid", 0L);
        Env.founderUid = this.getIntent().getLongExtra("ownerid", 0L);
        setContentView(R.layout.activity_shared_file_list);
        String title = this.getIntent().getStringExtra("title");
        if(title != null){
        	TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        	tvTitle.setText(title);
        }
        
        mUsageProgressBar = (ProgressBar)findViewById(R.id.capacity);
        mUsageTextView = (TextView)findViewById(R.id.capacity_usage);
        
        mBtnAddUploadFile = (ImageView)findViewById(R.id.add_upload_file);
        // Inflated with no parent because the view only becomes part of the list through
        // addHeaderView.
        View header = LayoutInflater.from(this).inflate(R.layout.list_view_header, null);
        no_file_header = (TextView)header.findViewById(R.id.no_file);
        
        mBtnAddUploadFile.setOnClickListener(this);
        
        mBtnHome = (ImageView)findViewById(R.id.home);
        mBtnHome.setOnClickListener(this);
        
        listView = (PullToRefreshListView)findViewById(R.id.file_list_view);
        listView.setSelector(android.R.color.transparent);

        mAdapter = new FileListAdapter(this);
        // The adapter posts share requests (what 0) and open requests (what 1) to this handler.
        mAdapter.setHandler(mHandler);
        // A header added with addHeaderView(View) has null data, so a tap on it reaches
        // doItemClick and doItemLongClick as null.
        listView.addHeaderView(header);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        
        // bind to file service
        Intent intent = new Intent(this, FileService.class);
        // Binding is asynchronous; nothing is loaded here, and the first refresh starts in
        // onServiceConnected.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbinding with file service
		if(mBound){
			// Listeners are cleared before unbinding so the service stops calling back into a
			// destroyed activity and its adapter.
			mService.unsetDownloadProgressUpdateListener();
			mService.unsetUploadProgressUpdateListener();
			mBound = false;
		}
		unbindService(mConnection);
	}

	private Handler mHandler = new Handler(){
		// For both message types msg.obj carries a local file path. Share posts it as the single
		// attachment of a weibo post to Env.qid.
		public void handleMessage(Message msg) {
			// share
			if(msg.what == 0){
				final String filePath =  msg.obj.toString();
				ArrayList<String> lstAttachLocList = new ArrayList<String>();
				lstAttachLocList.add(filePath);
				Toast.makeText(FileListActivity.this, "开始分享文件...", Toast.LENGTH_SHORT).show();
				Manager.getInstance(FileListActivity.this).postTweet(Env.qid, "分享文件 : ", null, lstAttachLocList, null, false, new NdWeiboListener(){
					@Override
					public void onComplete(int BusinessID, Object Content) {
						// The result toasts are wrapped in runOnUiThread so they run on the main
						// thread, whichever thread delivers the callback.
						FileListActivity.this.runOnUiThread(new Runnable(){
							public void run() {
								Toast.makeText(FileListActivity.this,"分享文件到微博操作成功！",Toast.LENGTH_SHORT).show();
							}
						});
					}
					@Override
					public void onError(int BusinessID, NdWeiboException e) {
						FileListActivity.this.runOnUiThread(new Runnable(){
							public void run() {
								Toast.makeText(FileListActivity.this,"分享文件到微博操作失败！",Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}else if(msg.what == 1){
				openFile(msg.obj.toString());
			}
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts the header, so the item is read from the list's own adapter rather
		// than mAdapter.
		doItemClick(parent.getAdapter().getItem(position));
	}
	
	private void doItemClick(Object o){
		// if clicked on header
		if(o == null){
			return;
		}
		FileInfo fileInfo = (FileInfo)o;
		// not local cache
		if(!fileInfo.isDownloaded() && !fileInfo.isDownloading()){
			FileUtil fileUtil = new FileUtil();
			// The file size is checked against available storage before any download request is
			// sent.
			if(!fileUtil.checkStorage(new AndroidFileContext(this), fileInfo.getSize())){
				// not enough storage
				Toast.makeText(this, "没有足够存储空间来下载文件，请释放一些空间后再尝试下载", Toast.LENGTH_SHORT).show();
			}else{
				// start download
				Intent intent = new Intent(this, FileService.class);
				// The service tells requests apart by action; a download needs fid, gid, category
				// and name extras.
				intent.setAction("com.nd.teamfile.ACTION_DOWNLOAD_FILE");
				intent.putExtra("fid", fileInfo.getId());
				intent.putExtra("gid", Env.gid);
				intent.putExtra("category", Env.category);
		        intent.putExtra("name", fileInfo.getName());
		        startService(intent);
				
		        // show progressbar
		        mAdapter.setDonwloadProgress(fileInfo.getId(), 0);
				mAdapter.notifyDataSetChanged();
			}
		}else if(fileInfo.isDownloaded()){
			openFile(fileInfo.getLocalCachePath());
		}
        
	}
	
	/**
	 * if clicked on a file created by the user (or the user is the group founder),
	 * show a dialog to delete it, else show toast to tip
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		doItemLongClick(parent.getAdapter().getItem(position));
		return true;
	}
	
	private void doItemLongClick(Object o){
		// if clicked on header
		if(o == null){
			return;
		}
		final FileInfo fileInfo = (FileInfo)o;
		// Deletion is allowed only to the file's creator or to the group founder passed in as
		// "ownerid".
		long user_id = NdLoginConst.getUserInfo(1, this).getOapUid();
		if(fileInfo != null && (fileInfo.getCreaterUid() == user_id || user_id==Env.founderUid)){
			// The service keeps upload progress keyed by the file's keyId as a string, so a file
			// still in that map is uploading and cannot be deleted.
			if(!mService.getMapUploadProgress().containsKey(fileInfo.getKeyId()+"")){
				String[] items = {"删除"};
				new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							fileInfo.getState();
							new DeleteFileTask().execute(fileInfo);
						}
					}
				}).show();
			} else {
				Toast.makeText(this, "对不起，该文件正在上传，无法删除!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "对不起，您无权删除该文件!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * connection to the file service; registers the progress listeners
	 * and loads the file list once connected
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		// One listener instance of each type is kept for the connection, so reconnecting registers
		// the same objects again.
		private DownloadProgressUpdateListener dl = new DownloadProgressUpdateListener();
		private UploadProgressUpdateListener ul = new UploadProgressUpdateListener();
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			FileService.LocalBinder binder = (FileService.LocalBinder) service;
			mService = binder.getService();
			mService.setDownloadProgressUpdateListener(dl);
			mService.setUploadProgressUpdateListener(ul);
			// Pull-to-refresh is enabled only now, because RefreshTask needs mService in
			// onPostExecute.
			listView.setonRefreshListener(FileListActivity.this);
			// force=true makes the first load go through getFileInfoList with force set.
			new RefreshTask(true).execute();
			mBound = true;
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the listeners are cleared here; mService keeps its old reference.
			mService.unsetDownloadProgressUpdateListener();
			mService.unsetUploadProgressUpdateListener();
			mBound = false;
		}
	};
	
	/**
	 * callback methods to update activity's ui when
	 * downloading group file
	 */
	private class DownloadProgressUpdateListener implements FileService.IDownloadProgressUpdateListener{
		@Override
		public void onProgressUpdate(String fid, int progress) {
			// setDonwloadProgress reports whether anything changed, so the list is redrawn only
			// when it returns true.
			if(mAdapter.setDonwloadProgress(fid, progress)){
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFinish(String fid, String path) {
			mAdapter.setDownloadFinish(fid, path);
			mAdapter.notifyDataSetChanged();
			// A finished download is marked in the adapter with its local path and then opened
			// immediately.
			openFile(path);
		}
		@Override
		public void AllFinish() {
		}
	}
	
	/**
	 * callback methods to update activity's ui when
	 * uploading group file
	 */
	private class UploadProgressUpdateListener implements FileService.IUploadProgressUpdateListener{
		@Override
		public void onProgressUpdate(String path, int progress) {
		}
		@Override
		public void onFinish(FileInfo fileInfo, String path) {
			// A finished upload reloads the list with force=false.
			new RefreshTask(false).execute();
		}
		@Override
		public void AllFinish() {
		}
		@Override
		public void onError(FileInfo fileInfo) {
			// A failed upload removes its placeholder from FileDb and the adapter, both keyed by
			// keyId.
			FileDb.getInstance(FileListActivity.this).deleteFile(fileInfo.getKeyId());
			mAdapter.deleteItem(fileInfo.getKeyId());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * task to refresh the list view
	 *
	 */
	private class RefreshTask extends AsyncTask<Void, Void, FileInfoList> {

		private long totalSize;
		private long usageSize;
		/**
		 * Passed to getFileInfoList: true for the first load and for pull-to-refresh, false after
		 * an upload.
		 */
		private boolean force;
		private ProgressDialog dialog;
		
		public RefreshTask(boolean force){
			this.force = force;
		}
		
		@Override
		protected void onPreExecute() {
			// The manager is fetched on the main thread before the background work that uses it.
			mManager = TeamFileManager.getInstance(FileListActivity.this);
			dialog = ProgressDialog.show(FileListActivity.this, "处理中", "获取共享数据,请稍候..", true);
			super.onPreExecute();
		}
		
		@Override
		protected FileInfoList doInBackground(Void... params2) {
			
			// The file list is fetched only when capacity is available. Otherwise the result is
			// null and totalSize stays 0.
			ServerCapacity capacity = mManager.getServerCapacity(Env.gid, Env.category);
			FileInfoList fileInfoList = null;
			if(capacity != null){
				totalSize = capacity.getCapacity();
				usageSize = capacity.getUsedSize();
				fileInfoList = mManager.getFileInfoList(Env.gid,force, Env.category);
			}else{
				Log.e("FileListActivity", "capacity is null");
			}
			return fileInfoList;
		}

		@Override
		protected void onPostExecute(FileInfoList result) {
			// totalSize 0 counts as failure: a toast is shown and the activity finishes, though
			// the steps below still run. Otherwise, for example, 30 MB used of 120 MB gives
			// 30*100/120 = 25 percent, computed in long before the cast.
			if(totalSize!=0L){
				String usageString = Util.getSize(usageSize) + "/" + Util.getSize(totalSize);
				mUsageTextView.setText(usageString); 
				mUsageProgressBar.setProgress((int)(usageSize * 100 / totalSize));
			}else{
		        ToastUtils.display(FileListActivity.this, "对不起，获取群共享信息失败，请重试~");
		        FileListActivity.this.finish();
			}
			// setData replaces the items and drops any progress shown on them.
			mAdapter.setData(result);
			
			// re-add progress bar
			HashMap<String, Integer> mapDownloadProgress = mService.getMapDownloadProgress();
			Iterator<Map.Entry<String, Integer>> ite = mapDownloadProgress.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry<String, Integer> entry = ite.next();
				mAdapter.setDonwloadProgress(entry.getKey(), entry.getValue());
			}
			mAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// if list of file info is null or empty, tip user
			if(result == null || result.size() == 0){
				no_file_header.setVisibility(View.VISIBLE);
			}else{
				no_file_header.setVisibility(View.GONE);
			}
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * refresh file info list
	 */
	@Override
	public void onRefresh(boolean needLoadMore) {
		new RefreshTask(true).execute();
	}

	/**
	 * on click listener
	 * add upload file,or return to main page.
	 */
	@Override
	public void onClick(View v) {
		
		int clickedId = v.getId();
		if (clickedId == R.id.add_upload_file) {
			addUploadFile();
		} else if (clickedId == R.id.home) {
			finish();
		}
	}
	
	/**
	 * open the file explorer to pick a file to upload
	 */
	private void addUploadFile() {
		// The chosen file's path comes back in the "path" extra of the result intent.
		Intent intent = new Intent(this, FileExplorer.class);
		// the picked path is delivered to onActivityResult
		startActivityForResult(intent, REQUEST_PICK);
	}
	
	/**
	 * handles the file picked for upload
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == REQUEST_PICK){
			if(resultCode == RESULT_OK){
				String path = data.getStringExtra("path");
				File file = new File(path);
				if(file.exists()){
					// Checks run in this order: the file must exist, be non-empty, and have no
					// shared file with the same name; each failure shows its own toast.
					if(file.length() == 0){
						Toast.makeText(this, "对不起，不能上传内容为空的文件!", Toast.LENGTH_SHORT).show();
						return;
					}
					if(isFileInShare(file.getName())){
						Toast.makeText(this, "对不起，暂不支持上传同名文件!", Toast.LENGTH_SHORT).show();
						return;
					}
					// createUploadFileInfo builds the placeholder record; it is stored and then
					// read back as the last row, so the intent and the adapter get the stored
					// record.
					FileInfo uploadFileInfo = createUploadFileInfo(Env.gid, path);
					FileDb.getInstance(this).addFileInfo(uploadFileInfo);
					uploadFileInfo = FileDb.getInstance(this).getLastFileInfo();

					// upload file
					Intent intent = new Intent(this, FileService.class);
					// An upload needs gid, category, path, the FileInfo and its keyId; the keyId
					// is also the key of the service's upload progress map checked in
					// doItemLongClick.
					intent.setAction("com.nd.teamfile.ACTION_UPLOAD_FILE");
					intent.putExtra("gid", Env.gid);
					intent.putExtra("category", Env.category);
			        intent.putExtra("path", path);
			        intent.putExtra("fileInfo", uploadFileInfo);
		        	intent.putExtra("key", uploadFileInfo.getKeyId());
			        startService(intent);
			        
					// refresh ui
					mAdapter.addItem(uploadFileInfo);
					mAdapter.notifyDataSetChanged();
					no_file_header.setVisibility(View.GONE);
				}else{
					Toast.makeText(this, "对不起，选择的文件不存在!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean isFileInShare(String filename){
		boolean result = false;
		// Uses the list with force=false and matches names exactly, case included; a null or empty
		// list means no clash.
		FileInfoList fileInfoList = mManager.getFileInfoList(Env.gid, false, Env.category);
		if(fileInfoList == null || fileInfoList.size() == 0){
			return false;
		}
		Iterator<FileInfo> ite = fileInfoList.iterator();
		while(ite.hasNext()){
			FileInfo fileInfo = ite.next();
			if(fileInfo.getName().equals(filename)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	private FileInfo createUploadFileInfo(long gid, String path){
		File file = new File(path);
		FileInfo fileInfo = null;
		if(file.exists()){
			fileInfo = new FileInfo();
			// The local key is one above the largest key in FileDb. The server id stays empty and
			// the state is 0 until the upload is done.
			fileInfo.setKeyId(FileDb.getInstance(this).getMaxKey() + 1);
			fileInfo.setId("");
			fileInfo.setCreaterUid(NdLoginConst.getUserInfo(1, this).getOapUid());
			fileInfo.setDownloading(false);
			fileInfo.setGid(gid);
			fileInfo.setName(Util.getFilePathName(path));
			fileInfo.setSize(file.length());
			fileInfo.setState(0);
			fileInfo.setCreateTime(Long.MAX_VALUE);
		}
		return fileInfo;
	}
	
	/**
	 * FileType picks an intent for the file; a null intent or any exception shows the same "cannot
	 * open" toast.
	 */
	private void openFile(String path){
		try {
			FileType fileType = new FileType(new File(path));
			Intent intent = fileType.getIntent();
			if(intent != null){
				Toast.makeText(this, "该文件已经下载过!", Toast.LENGTH_SHORT).show();
				startActivity(intent);
			}else{
				Toast.makeText(this, "无法打开此类型的文件", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "无法打开此类型的文件", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * task to delete file info
	 *
	 */
	@SuppressLint("UseSparseArrays")
	private class DeleteFileTask extends AsyncTask<FileInfo, Void, HashMap<Integer, Boolean> > {
		
		private ProgressDialog dialog;
		private long totalSize;
		private long usageSize;
		
		private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and is dismissed in onPostExecute.
			dialog = ProgressDialog.show(FileListActivity.this, "处理中", "正在删除数据,请稍候..", true);
			super.onPreExecute();
		}
		
		@Override
		protected HashMap<Integer, Boolean> doInBackground(FileInfo... params) {
			// Results are keyed by keyId. Each file is deleted on its own, so one failure does not
			// stop the others.
			HashMap<Integer, Boolean> results = new HashMap<Integer, Boolean>();
			for(FileInfo fileInfo:params){
				boolean ret = mManager.deleteFile(fileInfo);
				results.put(fileInfo.getKeyId(), ret);
				fileList.add(fileInfo);
			}
			
			// Capacity is fetched again after the deletions. If it is unavailable, totalSize stays
			// 0 and the usage bar is left unchanged.
			ServerCapacity capacity = mManager.getServerCapacity(Env.gid, Env.category);
			if(capacity != null){
				totalSize = capacity.getCapacity();
				usageSize = capacity.getUsedSize();
			}
			return results;
		}
		
		@Override
		protected void onPostExecute(HashMap<Integer, Boolean> result) {
			Iterator<Map.Entry<Integer, Boolean>> ite = result.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry<Integer, Boolean> entry = ite.next();
				// Successful deletions are removed from the adapter by keyId; each failed one
				// shows its own toast.
				if(entry.getValue()){
					mAdapter.deleteItem(entry.getKey());
				}else{
					Toast.makeText(FileListActivity.this, "删除失败", Toast.LENGTH_LONG).show();
				}
			}
			
			if(totalSize!=0L){
				String usageString = Util.getSize(usageSize) + "/" + Util.getSize(totalSize);
				mUsageTextView.setText(usageString); 
				mUsageProgressBar.setProgress((int)(usageSize * 100 / totalSize));
			}
			
			mAdapter.notifyDataSetChanged();
			
			// Emptiness is judged from the adapter after removal, not from a server reload.
			if(mAdapter.getCount() == 0){
				no_file_header.setVisibility(View.VISIBLE);
			}else{
				no_file_header.setVisibility(View.GONE);
			}
			
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			super.onPostExecute(result);
		}
	}
	
	
}
