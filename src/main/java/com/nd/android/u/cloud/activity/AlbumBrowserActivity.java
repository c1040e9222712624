/*
 * Shows one user's photo album as a list grouped by day and lets the owner upload a photo taken
 * with the camera or picked from the gallery. onCreate first finds the views. initData then reads
 * the ids from the intent or the saved state, loads the cached list from the database, and starts
 * a full server fetch if the cache is empty or an incremental sync if it is not.
 * initComponentValue builds the adapter. After any change to mAlbumList, the code either rebuilds
 * mGImageItems with orderImageByTime or patches it with addNewPhoto after an upload, then calls
 * updateView to hand the groups to the adapter. The three background tasks share one progress
 * dialog field, and leaving with Back returns the current list to the caller.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.GroupImageList;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.business.PickedCameraPhoto;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.cloud.ui.adapter.GroupAlbumAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBrowserActivity  extends Activity {
	
	protected static final String TAG= "AlbumBrowserActivity";
	protected Context context = this;
	private PickedCameraPhoto pickOption; //照片获取工具类
	/**
	 * Shared by the listeners of all three tasks: each onPreExecute replaces it with a new dialog,
	 * and each onPostExecute dismisses it and sets it to null.
	 */
	private ProgressDialog m_dialog;
	private GroupAlbumAdapter mGAlbumAdapter = null;
	private boolean isMyALbum = true;   //是否为自己的相册
	/**
	 * User id that keys every database query and server album call in this class; it comes from
	 * the UAP_ID extra and defaults to 0.
	 */
	private int fuap_uid; 
	private String imageName;
	private Bitmap mMyAvatarBig=null;  //存放上传的图片
	private GenericTask uploadImageTask;
	private GenericTask getAlbumImageTask;
	private GenericTask getNewImageTask;
	/**
	 * Photos ordered newest first, which orderImageByTime relies on; filled from the database, the
	 * server or the saved state, and returned to the caller in doBack.
	 */
	private ArrayList<Image> mAlbumList;
	/**
	 * Flat list the adapter draws. Entries with a null imageList are headers (year above 0 is a
	 * year heading, year 0 is a separator between days); the others hold one day's photos and its
	 * label.
	 */
	private ArrayList<GroupImageList> mGImageItems = null;
	private Long oap_id;    //相册所属用户的id
	private View mVeritcalLine=null;
	private ListView mListView=null;
	/**
	 * Set after a picker result so that onRestart skips regrouping; cleared again in onRestart and
	 * onResume.
	 */
	private boolean mIsOnActivityResult=false;
	private View layout_self;
	private TextView mNoDataText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album_activity);
		initComponent();
		// Must run before initComponentValue, which reads oap_id and isMyALbum from the values set
		// here.
		initData(savedInstanceState);
		initComponentValue(savedInstanceState);
	}
	
	
	/**
	 * Hides the list, the divider and the empty text until data is known, and creates the adapter
	 * that later receives mGImageItems through updateView.
	 */
	public void initComponentValue(Bundle savedInstanceState) {
		this.mVeritcalLine.setVisibility(View.GONE);
		this.mListView.setVisibility(View.GONE);
		this.mNoDataText.setVisibility(View.GONE);
		pickOption = new PickedCameraPhoto(this);
		mGAlbumAdapter = new GroupAlbumAdapter(context);
		mGAlbumAdapter.IsGroup(false);
		mGAlbumAdapter.setOap_id(oap_id);
		mListView.setAdapter(mGAlbumAdapter);
		if(isMyALbum){
			layout_self.setVisibility(View.VISIBLE);
		}
		// Only on restore: on a fresh start the fetch tasks do the grouping, but the groups are
		// not stored in the bundle, so they are rebuilt here from the restored list.
		if (null != savedInstanceState) {
			orderImageByTime();
			updateView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// the picture browser moved the image root to 480; thumbnails are cached under 160
		DownUtils.setFileRoot("160");
		// The list is reloaded from the database on every return. Regrouping is skipped only while
		// a picker result flag is still set; the flag is cleared in onResume.
		mAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(fuap_uid);
		if(!mIsOnActivityResult){
			orderImageByTime();
			updateView();
		}
		mIsOnActivityResult=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsOnActivityResult=false;
	}




	/**
	 * On a fresh start the cache decides the path: an empty or null cache triggers a full
	 * download, otherwise only the newer photos and deletions are fetched. On restore, all four
	 * values come back under the keys written in onSaveInstanceState, and no task is started.
	 */
	private void initData(Bundle savedInstanceState) {
		DownUtils.setFileRoot("160");
		if(null == savedInstanceState) {
			Intent intent = getIntent();
			fuap_uid = intent.getIntExtra("UAP_ID", 0);
			oap_id = intent.getLongExtra("OAP_ID", 0);
			// The album counts as the user's own when its owner id equals the logged-in uid; this
			// decides whether the upload layout is shown.
			isMyALbum = oap_id.equals(GlobalVariable.getInstance().getUid());
			mAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(fuap_uid);
			if(null == mAlbumList||mAlbumList.size()==0){
				getAlbumImage();
			}else{
				getNewAlbumImage();
			}
		}else {
			fuap_uid = savedInstanceState.getInt("UAP_ID");
			mAlbumList = (ArrayList<Image>) savedInstanceState.getSerializable("AlbumList");
			oap_id = savedInstanceState.getLong("OAP_ID");
			isMyALbum = savedInstanceState.getBoolean("isMyALbum");
		}
	}
	
	/**
	 * Starts the incremental sync unless one is already running; a call made while it runs does
	 * nothing.
	 */
	private void getNewAlbumImage() {
		if(null == getNewImageTask || getNewImageTask.getStatus() != AsyncTask.Status.RUNNING) 
		{
			getNewImageTask = new GetNewImageTask();
			getNewImageTask.setListener(mGetNewImageTaskListener);
			TaskParams params = new TaskParams();
			getNewImageTask.execute(params);
		}
	}
	
	/**
	 * Incremental sync: it prepends the photos updated since the newest cached time, then removes
	 * the cached photos the server no longer lists, and regroups in the background so that the
	 * listener only has to call updateView.
	 */
	class GetNewImageTask extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				long time = DaoFactory.getInstance().getAlbumDao().getMaxUpdateTime(fuap_uid);
				// The stored maximum update time is a yyyyMMddHHmmss value held as a number, so it
				// is turned back into text and parsed to epoch milliseconds for the query; 0 means
				// there is nothing to compare against, and the fetch is skipped.
				if(time>0){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					long epoch = formatter.parse(time+"").getTime();
					ArrayList<Image> al = AlbumCom.getInstance().getAllphotoInfo(fuap_uid, 0, 0, 1, 0, 0, epoch, epoch);
					if(null!=al&&al.size()>0){
						for(Image image :al){
							long imageId = image.getImageId();
						}
						// The fetched photos are newer than anything in the cache, so inserting
						// them at index 0 keeps the newest-first order.
						mAlbumList.addAll(0, al);
						DaoFactory.getInstance().getAlbumDao().insertAlbum(al);
					}
				}
				List<Long> addList = new ArrayList<Long>();
				List<Long> delList = new ArrayList<Long>();
				// Only delList is used here: cached images no longer on the server are removed
				// from the database and the list.
				chafen(addList, delList);
				if(delList.size()>0){
					DaoFactory.getInstance().getAlbumDao().deleteImages(fuap_uid, delList);
					// Walks backwards so that removing an element does not shift the indices still
					// to be visited.
					for (int k = mAlbumList.size() - 1; k >= 0; k--) {
						if (delList.contains(Long.valueOf(mAlbumList.get(k).getImageId()))) {
							mAlbumList.remove(k);
						}
					}
				}
				orderImageByTime();
				
			} catch (Exception e) {
				// Any exception, including a parse failure of the stored time, makes the task
				// fail, and the listener then clears the lists.
				e.printStackTrace();
				return TaskResult.FAILED;
			}	
			return TaskResult.OK;
		}
		
	}
	
	private TaskListener mGetNewImageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			// On failure both lists are cleared, so updateView shows the no-data text instead of
			// partial data.
			if (result == TaskResult.FAILED) {
				ToastUtils.display(context, "个人相册操作失败！");
				if (null != mAlbumList)
					mAlbumList.clear();
				if (null != mGImageItems)
					mGImageItems.clear();
			}
			
			updateView();
			
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			m_dialog = ProgressDialog.show(AlbumBrowserActivity.this,"提示", "正在更新相册数据,请稍候..",true);
		}
	};
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Writes the keys that the restore branch of initData reads back. The groups are not saved
		// and are rebuilt from the list.
		super.onSaveInstanceState(outState);
		outState.putLong("OAP_ID", oap_id);
		outState.putBoolean("isMyALbum", isMyALbum);
		outState.putInt("UAP_ID", fuap_uid);
		outState.putSerializable("AlbumList", mAlbumList);
	}
	
	@Override
	protected void initComponent() {
		layout_self=findViewById(R.id.layout_self);
		mVeritcalLine = findViewById(R.id.vertical_line);
		mNoDataText = (TextView)findViewById(com.nd.weibo.R.id.no_data);
		mListView = (ListView)findViewById(R.id.group_album_list);
	}
	
	/**
	 * Shows either the empty text or the list, depending only on mAlbumList. The groups must
	 * already be built from the same list, because only mGImageItems is passed to the adapter.
	 */
	private void updateView() {
		if(mAlbumList == null || mAlbumList.size() == 0)
		{
			mVeritcalLine.setVisibility(View.GONE);
			this.mListView.setVisibility(View.GONE);
			this.mNoDataText.setVisibility(View.VISIBLE);
			if(mGImageItems != null)
				mGImageItems.clear();
		}
		else
		{	
			mVeritcalLine.setVisibility(View.VISIBLE);
			this.mListView.setVisibility(View.VISIBLE);
			this.mNoDataText.setVisibility(View.GONE);
			mGAlbumAdapter.setGImageItems(mGImageItems);
			mGAlbumAdapter.notifyDataSetChanged();
		}

	}


	/**
	 * Dispatches clicks by view id: camera capture, gallery pick, or the header back button, which
	 * behaves like the Back key.
	 */
	public void doOnclick(View v) {
		int id = v.getId();
		if (id == R.id.ivCamera) {
			openImageCaptureMenu();
		} else if (id == R.id.ivPhoto) {
			openPhotoLibraryMenu();
		} else if (id == com.nd.weibo.R.id.header_btn_left) {
			doBack();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held Back key trigger doBack only once.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Returns the current photo list to the calling activity, so the caller sees uploads and
	 * deletions made here.
	 */
	private void doBack(){
		Intent data = new Intent();
		data.putExtra("albumlist", mAlbumList);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	@Override
	protected void onDestroy() {
        // Running tasks are cancelled with interruption before the activity goes away.
        if(null != uploadImageTask && uploadImageTask.getStatus() == GenericTask.Status.RUNNING) {
        	uploadImageTask.cancel(true);
        }
        if(null != getAlbumImageTask && getAlbumImageTask.getStatus() == GenericTask.Status.RUNNING) {
        	getAlbumImageTask.cancel(true);
        }
        if(null != getNewImageTask && getNewImageTask.getStatus() == GenericTask.Status.RUNNING) {
        	getNewImageTask.cancel(true);
        }
		// Removes any temporary file left by a camera capture.
		pickOption.deleTempCameraFile();
		
        if(null != m_dialog && m_dialog.isShowing()){
        	m_dialog.dismiss();
        	m_dialog=null;
        }
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the list and the cache unchanged.
		if (resultCode != RESULT_OK)
			return;
		try{
			Uri photouri = pickOption.onActivityResult(requestCode, data);
			mMyAvatarBig = null;
			if (photouri !=null){
				String path = photouri.getPath();
				// Tries a rough downscale to about 1200 px first and falls back to 600 px when
				// that returns null; if both return null, the user sees an upload-failed toast.
				mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path, 1200);
				if(null==mMyAvatarBig){
					mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path, 600);
				}
				
			}
			if (mMyAvatarBig != null) {
				imageName = CommUtil.generateLong()+".jpg";
				uploadImage();
			} else {
				ToastUtils.display(context, "上传失败");
			}
		}finally{
			pickOption.deleTempCameraFile();
			mIsOnActivityResult=true;
		}
	}
	/**
	 * Compresses to PNG, which is lossless, so the quality value 90 does not change the bytes.
	 * These bytes are both hashed for the duplicate check and uploaded.
	 */
	public byte[] encode(Bitmap bitmap) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();      
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);    
        return baos.toByteArray();  
}
	
	private void openImageCaptureMenu(){
		pickOption.openImageCaptureMenu();
	}
	
	private void openPhotoLibraryMenu(){
		pickOption.openPhotoLibraryMenu();
	}
	
	/**
	 * Starts an upload of mMyAvatarBig unless one is already running; a pick made during an upload
	 * is not sent.
	 */
	private void uploadImage()  //启动上传图片的任务
	{
		if(null == uploadImageTask || uploadImageTask.getStatus() != AsyncTask.Status.RUNNING) 
		{
			uploadImageTask = new UploadImageTask();
			uploadImageTask.setListener(mUploadImageTaskListener);
			TaskParams params = new TaskParams();
			uploadImageTask.execute(params);
		}
	}
	
	
	private TaskListener mUploadImageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The server can accept the photo while addNewPhoto still fails, for a null image or
			// when no group holds photos; that case falls through to the failure toasts.
			if (result == TaskResult.OK) {
				result = addNewPhoto(((UploadImageTask) task).uploadedImage);
			}
			if (result == TaskResult.OK) {
				// 提示上传成功
				ToastUtils.display(AlbumBrowserActivity.this, "照片上传成功!");
			}
			else
			{
				// The message "1" is set by UploadImageTask when a photo with the same MD5 is
				// already stored for this user.
				if(task.getMessage()!=null&&task.getMessage().equals("1")){
					ToastUtils.display(AlbumBrowserActivity.this, "照片已存在!");
				}		
				else if(!CommUtil.JudgeNetWorkStatus()){						
					ToastUtils.display(AlbumBrowserActivity.this, "上传失败，请检查网络链接情况!");	
				} else {
					ToastUtils.display(AlbumBrowserActivity.this, "照片上传失败!");
				}
				
			}
			//更新view
			updateView();
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			m_dialog = ProgressDialog.show(AlbumBrowserActivity.this,"提示", "正在上传照片,请稍候..",true);
		}

		@Override
		public String getName() {
			return "deleteGroup";
		}
	};
	
	/**
	 * Background upload. It resolves the target album id, skips duplicates by MD5, uploads the
	 * bytes, then fetches the server record for the returned pic_id so that the listener can
	 * insert the complete Image.
	 */
	class UploadImageTask extends GenericTask {
		Image uploadedImage = null;

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			if(GlobalVariable.getInstance().getSysconfiguration()==null){
				return TaskResult.FAILED;
			}
			// The album id is cached in preferences per user; it is asked from the server only
			// when nothing is cached, and then saved for the next upload.
			String albumId = getAlbumIdFormSharePf();
			try {
				if(TextHelper.isEmpty(albumId)){
					albumId = AlbumCom.getInstance().getDefaultAlbumId(GlobalVariable.getInstance().getSysconfiguration().getUapUid());
					if(TextHelper.isEmpty(albumId)){
						return TaskResult.FAILED;
					}else{
						saveAlbumIdToSharePf(albumId);
					}
				}
				byte[] mBytes = encode(mMyAvatarBig);
				String md5 = Utils.getMD5OfBytes(mBytes);
				if(DaoFactory.getInstance().getAlbumDao().isExists(md5, GlobalVariable.getInstance().getSysconfiguration().getUapUid())){
					message = "1";
					return TaskResult.FAILED;
				}
				JSONObject retjson = PhotoUpload.upoadPhotoByte(md5,mBytes, albumId,imageName);
				if(retjson!=null ){
					// The upload reply carries only the new id, so a second request fetches the
					// full photo record, which includes the update time needed for grouping.
					Long imageId = JSONObjecthelper.getLong(retjson, "pic_id");
					ArrayList<Image> al = AlbumCom.getInstance().getFixPhoto(
							fuap_uid, 0, 1, 0, imageId, 0, 0, 0);
					if(null == al || al.size() == 0){
						return TaskResult.FAILED;
					}
					uploadedImage = al.get(0);
					return TaskResult.OK;				
				}
				else{
					return TaskResult.FAILED;
				}
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e2) {
				e2.printStackTrace();
				return TaskResult.FAILED;
			} catch (OutOfMemoryError e2) {
				// 处理图片时可能发生OOM
				e2.printStackTrace();
				return TaskResult.FAILED;
			}
		}

	}
	
	
	/**
	 * Returns an empty string when no system configuration is loaded, which the caller treats the
	 * same as no cached id.
	 */
	public String getAlbumIdFormSharePf(){
		String albumId ="";
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){							
			albumId = ConfigHelper.loadKey(AlbumBrowserActivity.this, GlobalVariable.getInstance().getSysconfiguration().getOapUid()+"", "album_id");				
		}
		return albumId;
	}
	
	public void saveAlbumIdToSharePf(String albumId){
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			ConfigHelper.saveKey(AlbumBrowserActivity.this, GlobalVariable.getInstance().getSysconfiguration().getOapUid()+"", "album_id", albumId);
		}
	}
	
	
/**
 * Starts the full download unless one is already running.
 */
private void getAlbumImage() {
	if(null == getAlbumImageTask || getAlbumImageTask.getStatus() != AsyncTask.Status.RUNNING) 
	{
		getAlbumImageTask = new getAlbumImageTask();
		getAlbumImageTask.setListener(getAlbumImageTaskListener);
		TaskParams params = new TaskParams();
		getAlbumImageTask.execute(params);
	}
}

	
	
	/**
	 * Full download: it replaces the cached album for this user with the server list and regroups
	 * it. A null reply leaves the cache as it was and mAlbumList null, so the view then shows the
	 * empty text.
	 */
	private class getAlbumImageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				mAlbumList =  AlbumCom.getInstance().getAllphotoInfo(fuap_uid, 0, 0, 1, 0, 0, 0, 0);
				if(null!=mAlbumList){
					// The old rows are deleted before the insert, so photos removed on the server
					// do not stay in the cache.
					DaoFactory.getInstance().getAlbumDao().deleteAlbum(fuap_uid);
					DaoFactory.getInstance().getAlbumDao().insertAlbum(mAlbumList);
				}
				orderImageByTime();
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	private TaskListener getAlbumImageTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.FAILED){
				 ToastUtils.display(AlbumBrowserActivity.this.context, "个人相册操作失败！");
				 if(null != mAlbumList)
					 mAlbumList.clear();
				 if (null != mGImageItems)
						mGImageItems.clear();
			}
			updateView();
			if(m_dialog != null){
				m_dialog.dismiss();
				m_dialog=null;
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			m_dialog = ProgressDialog.show(AlbumBrowserActivity.this,"提示", "正在获取相册数据,请稍候..",true);
		}
		
	};
	
	/**
	 * Diffs the locally cached ids against the server ids with a merge walk, so both lists must be
	 * sorted descending, as both sources return them. Ids only on the server go to addList and ids
	 * only in the cache go to delList. Example: cache [5,3,1], server [6,5,2,1] gives addList [6,2]
	 * and delList [3]. If
	 * either side is empty or the fetch throws, both lists stay empty.
	 */
	private void chafen(List<Long> addList,List<Long> delList){
		
		
		if(addList==null || delList == null)
			return;
		List<Long> sqlliteIds = DaoFactory.getInstance().getAlbumDao().getImageIds(fuap_uid);
		if(sqlliteIds==null || sqlliteIds.size() == 0)
		{
			return;
		}
		List<Long> imageids = null;
		try {
			imageids = AlbumCom.getInstance().getPhotoIds(fuap_uid);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if(imageids==null || imageids.size()==0){
			return;
		}
    	
    	int i = 0;
    	int j = 0;
    	addList.clear();
    	delList.clear();
    	// Both lists are in descending order. Equal ids advance together, and the side holding the
    	// larger id has an entry that the other side lacks.
    	while( i < sqlliteIds.size() && j < imageids.size()){
    		long picId1=sqlliteIds.get(i);
    		long picId2=imageids.get(j);

    		if(picId1==picId2){
    			i++;
    			j++;
    			continue;
    		}
    		else if(picId1<picId2){
    			addList.add(picId2);
    			j++;
    		}
    		else if(picId1>picId2){
    			delList.add(picId1);
    			i++;
    		}
    	
    	}
    	// Ids left over on one side once the other side is used up have no match at all.
    	for(;i<sqlliteIds.size();i++){
    		delList.add(sqlliteIds.get(i));
    	}
    	
    	for(;j<imageids.size();j++){
    		addList.add(imageids.get(j));
    	}
	}
	
    
    //对所有的图片按照更新时间进行分组
    private void orderImageByTime()
    {	
    	// Builds the groups in one pass over the newest-first list. Example with same-year photos
    	// from days A, A and B, where A is not today: the result is [year heading, A with two
    	// photos labelled MM/dd, separator, B with one photo]. An update time shorter than 12
    	// digits makes the parsing below throw.
    	if(mAlbumList == null || mAlbumList.size() == 0)
    		return;
    	if(mGImageItems != null && mGImageItems.size() > 0)
    		mGImageItems.clear();
		// Today is taken in the GMT+8 zone, and Time months are 0-based, hence the +1 before
		// comparing with the parsed MM.
		Time t=new Time("GMT+8"); 
		t.setToNow(); 
		int year = t.year;
		int month = t.month + 1;
		int date = t.monthDay;
		
		int i = 0;
		Image image = mAlbumList.get(i);
		String time = image.getUpdateTime();
		
		// Update times are read by position: year at 0-4, month at 4-6, day at 6-8, hour at 8-10,
		// minute at 10-12.
		int lastdd = Integer.parseInt(time.substring(6, 8));
		int lastmm = Integer.parseInt(time.substring(4, 6));
		int lastyyyy = Integer.parseInt(time.substring(0, 4));
		int curdd = 0, curmm = 0, curyyyy = 0;
		
		CharSequence last_cs, cs = null;
		// A day group from today is labelled HH:mm, any other day MM/dd.
		if(lastdd == date && lastmm == month && lastyyyy == year)
			last_cs = time.subSequence(8, 10) + ":" + time.subSequence(10, 12);
		else 
			last_cs = time.subSequence(4, 6) + "/" + time.subSequence(6, 8);
		boolean isToday = false;
		// The list always starts with a year heading for the newest photo's year.
		addGroupImageList(null, lastyyyy, null, -1, false);//年份分组项
		
		ArrayList<Image> subAlbumList = new ArrayList<Image>();
		subAlbumList.add(image);
		while(i<mAlbumList.size())
		{
			// Steps past the image that already opened the current group; the inner loop then
			// collects the following images from the same day.
			i++;
			isToday = false;
			while(i<mAlbumList.size()) {
				image = mAlbumList.get(i);
				time = image.getUpdateTime();
				
				curdd = Integer.parseInt(time.substring(6, 8));
				curmm = Integer.parseInt(time.substring(4, 6));
				curyyyy = Integer.parseInt(time.substring(0, 4));
				
				if(curdd == date && curmm == month && curyyyy == year){
					// For today's photos the label keeps the time of the group's first, newest
					// image rather than each image's own time.
					cs = last_cs;
					isToday = true;
				}
				else 
					cs = time.subSequence(4, 6) + "/" + time.subSequence(6, 8);
				
				if(curdd == lastdd && curmm == lastmm && curyyyy == lastyyyy) {
					subAlbumList.add(image);
					last_cs = cs;
					
					++i;
					continue; 
				}
				else break;
			}
			// Closes the current day group; at this point i points either past the end or at the
			// first image of the next day.
			isToday = lastdd == date && lastmm == month && lastyyyy == year;
			addGroupImageList(subAlbumList, lastyyyy, last_cs.toString(), -1, isToday);
			if(i < mAlbumList.size()) {
				// A change of year adds a new year heading; otherwise a separator with year 0
				// divides the days.
				if(curyyyy != lastyyyy) 
					addGroupImageList(null, curyyyy, null, -1, false);// 对应分年
				else 
					addGroupImageList(null, 0, null, -1, false);// 对应其它日期
				
				subAlbumList = new ArrayList<Image>();
				subAlbumList.add(image);
				lastdd = curdd; lastmm = curmm; lastyyyy = curyyyy; last_cs = cs;
			}
		}
		
    }
    
    //loc<0 表示添加到list列表的末尾; loc为其他的值,表示插入到list中的某个地方
    private void addGroupImageList(ArrayList<Image> al, int year, String time, int loc, boolean isToday)
    {
    	// Creates the list on first use. A loc at or past the end appends, like a negative loc.
    	GroupImageList gil = new GroupImageList();
    	gil.imageList = al;
    	gil.time = time;
    	gil.year = year;
    	gil.isToday = isToday;
    	if(mGImageItems == null)
    		mGImageItems = new ArrayList<GroupImageList>();
    	if(loc < 0 || loc >= mGImageItems.size())
    		mGImageItems.add(gil);
    	else 
    		mGImageItems.add(loc, gil);
    }
    
    /**
     * Runs on the UI thread in the upload listener after the server returned the new photo. The photo goes to
     * the front of the list and into the groups without a full regroup. Its label is always HH:mm
     * and marked as today.
     */
    private TaskResult addNewPhoto(Image image){
    	if(image == null){
    		return TaskResult.FAILED;
    	}
		//dao add
		DaoFactory.getInstance().getAlbumDao().insertImage(image);
		
		//refresh
		if(mAlbumList == null)
			mAlbumList = new ArrayList<Image>();
		mAlbumList.add(0, image);
		String time = image.getUpdateTime();
		
		int yyyy1 = Integer.parseInt(time.substring(0, 4));
		
		CharSequence cs = time.subSequence(8, 10) + ":" + time.subSequence(10, 12);
		//看是否还没有任何分组
		if(mGImageItems == null || mGImageItems.size() == 0)
		{
			ArrayList<Image> al = new ArrayList<Image>();
			al.add(image);
			addGroupImageList(al, yyyy1, cs.toString(), 0, true);//添加图片
			addGroupImageList(null, yyyy1, null, 0, false);//再添加一个年份分组项
			return TaskResult.OK;
		}
		int position = -1;
		//寻找到第一张图片
		ArrayList<Image> tempImageList = null;
		// Headers have a null imageList, so the first entry that holds photos is the newest day
		// group.
		for(int i = 0; i < mGImageItems.size(); ++i)
		{
			tempImageList = mGImageItems.get(i).imageList;
			if(tempImageList != null)
			{
				position = i;
				break;
			}
		}
		if(tempImageList == null)
			return TaskResult.FAILED;
		
		Image image2 = tempImageList.get(0);
		int dd1 = Integer.parseInt(time.substring(6, 8));
		int mm1 = Integer.parseInt(time.substring(4, 6));
		time = image2.getUpdateTime();
		int yyyy2 = Integer.parseInt(time.substring(0, 4));
		// A photo from a newer year gets its own group and heading in front of everything.
		if(yyyy1 != yyyy2) {
			ArrayList<Image> al = new ArrayList<Image>();
			al.add(image);
			addGroupImageList(al, yyyy1, cs.toString(), 0, true);
			addGroupImageList(null, yyyy1, null, 0, false);
			return TaskResult.OK;
		}
		int dd2 = Integer.parseInt(time.substring(6, 8));
		int mm2 = Integer.parseInt(time.substring(4, 6));
		// The year is already known to be equal here, so matching month and day means the same
		// day.
		if(dd1 == dd2 && mm1 == mm2)
		{
			// The photo goes to the front of the existing group, and the entry is replaced so that
			// it carries the new HH:mm label and the today flag.
			tempImageList.add(0, image);
			setGroupImageList(position, tempImageList, yyyy1, cs.toString(), true);
		}else
		{
			ArrayList<Image> al = new ArrayList<Image>();
			al.add(image);
			// Both inserts use the same index. For [heading, old group] with position 1, the
			// result is [heading, new group, separator, old group].
			addGroupImageList(null, 0, null, position, false);
			addGroupImageList(al, yyyy1, cs.toString(), position, true);
		}
		return TaskResult.OK;
    }
    private void setGroupImageList(int position, ArrayList<Image> al, int year, String time, boolean isToday)
    {
    	// Replaces the entry at position with a new object instead of changing the old one; the
    	// position must already exist in mGImageItems.
    	GroupImageList gil = new GroupImageList();
    	gil.imageList = al;
    	gil.time = time;
    	gil.year = year;
    	gil.isToday = isToday;
    	mGImageItems.set(position, gil);
    }
}
