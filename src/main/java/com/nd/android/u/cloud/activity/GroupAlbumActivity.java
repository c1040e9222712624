/*
 * Shows one group's photo album as date-grouped rows and keeps it in step with the server. On
 * start, cached images are read through the DAO. A background task then does a full fetch when the
 * cache is empty, or an incremental fetch and deletion sync when it is not; both share one
 * listener that shows a progress dialog and refreshes the view. orderImageByTime turns the flat
 * mAlbumList into mGImageItems, the rows the adapter renders. A photo picked from the camera or
 * library is decoded in onActivityResult and uploaded by UploadImageTask, and addNewPhoto then
 * patches both lists in place without a full regroup.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.GroupImageList;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.business.PickedCameraPhoto;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.adapter.GroupAlbumAdapter;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumActivity extends Activity{
	protected static final String TAG = "GroupAlbumActivity";
	protected Context context = this;

	private GroupAlbumAdapter mGAlbumAdapter = null; 
	/**
	 * Flat image list from the DAO, the server or the saved state; it is the source for grouping,
	 * is written by the background tasks and is returned to the caller by doBack.
	 */
	private ArrayList<Image> mAlbumList = null; 
    private long gid = -1;
	private GenericTask getGAlbumTask = null;
	private GenericTask uploadImageTask = null;
	private GenericTask getNewImageTask = null;
	/**
	 * Filled by the fetch tasks from getFirstGAlbumID, or by creating an album; the upload and
	 * chafen both send it to the server, so they depend on a fetch having run first.
	 */
	private long defaultGAlbumId = -1;
    private PickedCameraPhoto  pickOption = null;
    /**
     * Decoded picked photo; onActivityResult sets it and UploadImageTask encodes it on the task's
     * thread.
     */
    private Bitmap mMyAvatarBig = null;
    /**
     * Rows handed to the adapter: entries with a null image list carry only a year (0 between days
     * of the same year), and the others hold one day's images with a time label.
     */
    private ArrayList<GroupImageList> mGImageItems = null;
    /**
     * A fresh name is generated for each successful pick and sent with the upload.
     */
    private String imageName;

    private View mVeritcalLine = null;
	private ListView mListView = null;
    private ProgressDialog m_dialog;
    /**
     * Set in the finally block of onActivityResult; while it is true, onRestart reloads the list
     * from the DAO but skips regrouping and refreshing the view. Both onRestart and onResume reset
     * it.
     */
    private boolean mIsOnActivityResult = false; 
    /**
     * Stays -1 when the intent has no "category" extra, which makes initData finish the activity.
     */
    private int mCategory = -1;
    private TextView mNoDataText = null;
    private long qid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_album_activity);
        mVeritcalLine = findViewById(R.id.vertical_line);
        mNoDataText = (TextView) findViewById(com.nd.weibo.R.id.no_data);
        mListView = (ListView)findViewById(R.id.group_album_list);
        // All three views start hidden, and updateView later chooses between the list and the
        // no-data text.
        mVeritcalLine.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mNoDataText.setVisibility(View.GONE);
        initData(savedInstanceState);
        pickOption = new PickedCameraPhoto(this);
        mGAlbumAdapter = new GroupAlbumAdapter(context);
        mGAlbumAdapter.setCategory(mCategory);
        mGAlbumAdapter.setQid(qid);
        mListView.setAdapter(mGAlbumAdapter);
        // After a restore, no fetch task runs and the list came from the bundle, so the rows must
        // be built and shown here; on a fresh start the fetch listener does this instead.
        if (savedInstanceState != null) {
        	orderImageByTime();
        	updateView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored as a Serializable, so Image must be serializable for saving to work.
        outState.putLong("gid", gid);
        outState.putLong("qid", qid);
        outState.putSerializable("AlbumList", mAlbumList);
        outState.putInt("category", mCategory);
    }
    @Override
	protected void onDestroy() {
    	// Each task that is still running is cancelled so that it stops before the activity goes
    	// away. The progress dialog is dismissed too, because a dialog still showing on a
    	// destroyed activity leaks its window.
    	if (uploadImageTask != null && uploadImageTask.getStatus() == GenericTask.Status.RUNNING) {
    		uploadImageTask.cancel(true);
        }
    	if (getGAlbumTask != null && getGAlbumTask.getStatus() == GenericTask.Status.RUNNING) {
    		getGAlbumTask.cancel(true);
        }  
    	if (getNewImageTask != null && getNewImageTask.getStatus() == GenericTask.Status.RUNNING) {
    		getNewImageTask.cancel(true);
        }     
    	pickOption.deleTempCameraFile();
		if(m_dialog != null && m_dialog.isShowing()){
	    	m_dialog.dismiss();
	    	m_dialog = null;
	    }
		super.onDestroy();

	}
	@Override
    protected void onRestart() {
    	super.onRestart(); 
    	// the picture browser moved the image root to 480; thumbnails are cached under 160
    	DownUtils.setFileRoot("160");
    	// Reloading from the DAO picks up images that the tasks or the upload stored while this
    	// screen was stopped.
    	mAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getGroupAlbumDao().findImages(gid);
    	if (mIsOnActivityResult == false) {
	        orderImageByTime();
			updateView();
    	}
    	mIsOnActivityResult = false;
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// A picker result arrives after onRestart, so the flag is cleared here too.
    	mIsOnActivityResult = false;
    }
    private void initData( Bundle savedInstanceState) {
    	// The intent must carry extras; getExtras() is dereferenced with no null check.
    	if (getIntent().getExtras().containsKey("gid")) {
    		gid = getIntent().getExtras().getLong("gid"); 
    	}  
    	if (getIntent().getExtras().containsKey("qid")) {
    		qid = getIntent().getExtras().getLong("qid"); 
    	}  
    	if (getIntent().getExtras().containsKey("category")) {
    		mCategory = getIntent().getExtras().getInt("category"); 
    	}      	    			
        // finish() does not stop onCreate, so the adapter setup after initData still runs for an
        // activity that is closing.
        if (-1 == gid || -1 == mCategory) {
        	this.finish();
        } else {
        	if (savedInstanceState==null) { 
	        	// An empty cache triggers the full fetch, which may also create a default album; a
	        	// non-empty cache triggers the incremental fetch, which relies on mAlbumList being
	        	// non-null.
	        	mAlbumList = (ArrayList<Image>)DaoFactory.getInstance().getGroupAlbumDao().findImages(gid);     		
	        	if (mAlbumList == null || 0 == mAlbumList.size()) {
	        		getGAlbumImage();
	        	} else {
					getNewGAlbumImage();

				}
        	} else {
		        // putLong stores a boxed Long, so getSerializable returns a Long here; the
		        // category is not read from the bundle but stays as set from the intent above.
		        gid = (Long) savedInstanceState.getSerializable("gid");
	    		qid = (Long) savedInstanceState.getSerializable("qid");
		        mAlbumList=(ArrayList<Image>) savedInstanceState.getSerializable("AlbumList");
        	} 

        	DownUtils.setFileRoot("160");
        } 
    }
 
    private void getNewGAlbumImage(){
		// A second call while a fetch is already running is ignored, not queued.
		if (getNewImageTask == null 
				|| getNewImageTask.getStatus() != GenericTask.Status.RUNNING) {
			getNewImageTask = new GetNewImageTask(); 
			getNewImageTask.setListener(getGAlbumImageTaskListener); 
			TaskParams params = new TaskParams(); 
			getNewImageTask.execute(params);		
		}          
    }
    
    private void getGAlbumImage(){
		if (getGAlbumTask == null 
				|| getGAlbumTask.getStatus() != GenericTask.Status.RUNNING) {
			getGAlbumTask = new GetGAlbumTask();
			getGAlbumTask.setListener(getGAlbumImageTaskListener); 
			TaskParams params = new TaskParams(); 
			getGAlbumTask.execute(params);		
		}          
    }
	
	/**
	 * Dispatches on the view id: the camera button opens the picker dialog and the header's left
	 * button returns the list to the caller.
	 */
	public void doOnclick(View v){
		int i = v.getId();
		if (i == R.id.ivCamera) {
			showPickPhotoWayDlg();
		} else if (i == com.nd.weibo.R.id.header_btn_left) {
			doBack();
		}
	}
	
    private void showPickPhotoWayDlg() {
   	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	 	builder.setCancelable(true);
        builder.setNegativeButton(getString(com.nd.weibo.R.string.cancel),
           new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
              }
           }); 
       CharSequence fromCamera = getString(R.string.upload_portrait_camera);
       CharSequence fromLib = getString(R.string.upload_portrait_pic);
   	    builder.setItems(new CharSequence[]
   			{fromCamera, fromLib},
   			new DialogInterface.OnClickListener() {
   		    public void onClick(DialogInterface dialog, int which) {
   		    	dialog.dismiss();
   				// The item index follows the array order above: 0 opens the camera and 1 opens the
   				// photo library; either result comes back through onActivityResult.
   				switch (which) {
   					case 0:
   						pickOption.openImageCaptureMenu();
   						break;
   					case 1: 
   						pickOption.openPhotoLibraryMenu();
   						break;
   					default:
   						break;
   				}
   	   		}
   		});	 
   	   CharSequence imeName = getString(R.string.upload_pic);
   	   builder.setTitle(imeName);
   	   builder.create().show();
    }
    
    private void doBack(){
    	Intent intent = new Intent();
 	    // Returning the current list lets the caller see images added or removed during this
 	    // visit.
 	    intent.putExtra("albumlist", mAlbumList);
        setResult(RESULT_OK, intent);    
        finish();
    }

    
	private void updateView() {
		// A null or empty list shows the no-data text and drops all grouped rows; otherwise the
		// adapter is given the current rows.
		if (mAlbumList == null || mAlbumList.size() == 0) {
			mVeritcalLine.setVisibility(View.GONE);
	    	mListView.setVisibility(View.GONE);
	    	mNoDataText.setVisibility(View.VISIBLE);
	    	if (mGImageItems != null) {
	    		mGImageItems.clear();
	    	}
		} else {
			mVeritcalLine.setVisibility(View.VISIBLE);
	    	mListView.setVisibility(View.VISIBLE);
	    	mNoDataText.setVisibility(View.GONE); 
			mGAlbumAdapter.setGImageItems(mGImageItems);
			mGAlbumAdapter.notifyDataSetChanged();
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent paramIntent) {
        // Cancelled or failed pickers are ignored, so the temp camera file is not deleted and the
        // flag is not set on that path.
        if (resultCode == RESULT_OK) {
 	       try {
 	            Uri photouri = pickOption.onActivityResult(requestCode, paramIntent);
 	            mMyAvatarBig = null;
 	            if (photouri != null) {
 	               String path = photouri.getPath();
 	               // Decoding is first tried at 1200 and retried at 600 if that yields null; if
 	               // both fail, the failure toast is shown and no task starts.
 	               mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path,1200);
 	               if(mMyAvatarBig == null){
 	            	  mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path,600);
 	               }
 	            }
 	            if (mMyAvatarBig != null) {
 	            	imageName = CommUtil.generateLong()+".jpg";
 	            	uploadImage();
 	            } else {
 	            	ToastUtils.display(context, "上传失败");
 	            }
 	       } finally {
 	    	  // Runs whether or not the decode or the upload start succeeded, so the temp camera
 	    	  // file never outlives one pick.
 	    	  pickOption.deleTempCameraFile();
 	    	 mIsOnActivityResult = true;
 	       }       
        }	
    }

    private void uploadImage(){
		// If an upload is still running, this pick is not uploaded, but mMyAvatarBig has already
		// been replaced.
		if (uploadImageTask == null 
				|| uploadImageTask.getStatus() != GenericTask.Status.RUNNING) {
			uploadImageTask = new UploadImageTask();
			uploadImageTask.setListener(mUploadGImageTaskListener); 
			TaskParams params = new TaskParams(); 
			uploadImageTask.execute(params);
		}          
    }
    
    private TaskListener getGAlbumImageTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On failure both lists are cleared, so updateView falls into its no-data branch
			// rather than showing partial rows.
			if (result == TaskResult.FAILED) {
				ToastUtils.display(context, "群相册操作失败！"); 
	    		if (mAlbumList != null) {
	    			mAlbumList.clear();
	    		}	
	    		if (mGImageItems != null) {
	    			mGImageItems.clear();
	    		}				
			}
			updateView();
			if(m_dialog != null){
		    	m_dialog.dismiss();
		    	m_dialog = null;
		    }
		}

		public void onPreExecute(GenericTask task) {
			m_dialog = ProgressDialog.show(GroupAlbumActivity.this, "提示", "正在更新相册数据,请稍候..", true);
		}
    };
    
    class GetNewImageTask  extends GenericTask {
		
		protected TaskResult _doInBackground(TaskParams... params) {
			try { 
				// With no first album for the group, the sync stops and the listener clears the
				// lists.
				defaultGAlbumId = AlbumCom.getInstance().getFirstGAlbumID(String.valueOf(gid), mCategory);
				if (-1 == defaultGAlbumId) {
					return  TaskResult.FAILED;
				}
				// The largest update time in the cache is passed to getGPhotoInfo, and whatever
				// images come back are appended to the list and stored through the DAO.
				long time = DaoFactory.getInstance().getGroupAlbumDao().getMaxUpdateTime(gid);
		    	ArrayList<Image> al  = AlbumCom.getInstance().getGPhotoInfo(String.valueOf(gid), 
		    			String.valueOf(defaultGAlbumId), 
		    			null, 
		    			String.valueOf(time),  
		    			null, null, true);
		    	if(al != null && al.size() > 0){
		    		mAlbumList.addAll(al);
		    		DaoFactory.getInstance().getGroupAlbumDao().insertImages(al);
		    	}
				List<Long> addList = new ArrayList<Long>();
				List<Long> delList = new ArrayList<Long>();
				// Only delList is used afterwards; it stays empty when the cache or the server id
				// list is empty.
				chafen(addList, delList);
				if(delList.size() > 0){
					DaoFactory.getInstance().getGroupAlbumDao().deleteImages(gid, delList);
					// Removing from the back keeps the indices still to be visited valid; for
					// [a,b,c] with a and c deleted, k=2 removes c, k=1 keeps b, k=0 removes a.
					for (int k = mAlbumList.size() - 1; k >= 0; k--) {
						if (delList.contains(Long.valueOf(mAlbumList.get(k).getImageId()))) {
							mAlbumList.remove(k);
						}
					}
				}
				// Grouping is done on the task's thread, so the rows are ready when the listener
				// calls updateView.
				orderImageByTime();
			} catch (Exception e) {
				e.printStackTrace();
				return  TaskResult.FAILED;
			}
	    	return TaskResult.OK;
		}
	}    
	
    class GetGAlbumTask extends GenericTask {
		
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Full fetch used when the cache is empty; it replaces mAlbumList outright and
				// catches only the four checked exception types, so any other exception is not
				// turned into FAILED.
				defaultGAlbumId = AlbumCom.getInstance().getFirstGAlbumID(String.valueOf(gid), mCategory);
 
				// A newly created album gets a name and a description built from the gid, and
				// mAlbumList is left as it was, so the view shows the no-data state.
				if (-1 == defaultGAlbumId) {
					//创建默认相册
					String albumName = "default_group_album";
					String albumDesc = "create default album for group" + gid;
			    	defaultGAlbumId = AlbumCom.getInstance().addGAlbum(albumName, albumDesc, String.valueOf(gid));
				} else {
			    	// The time argument is null here, unlike the incremental fetch, and the reply
			    	// replaces the list.
			    	mAlbumList = AlbumCom.getInstance().getGPhotoInfo(String.valueOf(gid), 
			    			String.valueOf(defaultGAlbumId), 
			    			null, 
			    			null,  
			    			null, null,  true);
			    	if(mAlbumList != null){
			    		DaoFactory.getInstance().getGroupAlbumDao().insertImages(mAlbumList);
			    	}
				}
				// Skips grouping when the list is null or empty.
				orderImageByTime();
			} catch (ResponseException e) {
				e.printStackTrace();
				return  TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return  TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				return  TaskResult.FAILED;
			} catch (IOException e) {
				e.printStackTrace();
				return  TaskResult.FAILED;
			}
	    	return TaskResult.OK;
		}
	}
	
	
	class UploadImageTask  extends GenericTask {
		   
		/**
		 * Encodes the picked bitmap and uploads it with the MD5 of exactly those bytes. Then
		 * fetches the stored record by the returned pic_id and keeps it for the listener, which
		 * adds it to the list. A null reply means FAILED.
		 */
		Image uploadedImage = null;
		protected TaskResult _doInBackground(TaskParams... params) {	
			 
	        JSONObject retjson; 
			TaskResult result;		 
			byte[] mBytes;
			try { 
				// OutOfMemoryError is caught below because a large bitmap is turned into one
				// in-memory PNG byte array here.
				mBytes = encode(mMyAvatarBig);
				String md5 = Utils.getMD5OfBytes(mBytes);
				retjson = PhotoUpload.upoadGPhotoByte(md5,
						mBytes, 
						String.valueOf(defaultGAlbumId),
						imageName,
						String.valueOf(gid));

		        if (retjson == null ) {
		        	result = TaskResult.FAILED;
		        } else {
		        	// The stored record is fetched by the returned pic_id with no album id, and
		        	// only the first image of the reply is kept.
		        	Long imageId = JSONObjecthelper.getLong(retjson, "pic_id");
		        	ArrayList<Image> al = AlbumCom.getInstance()
		        			.getGPhotoInfo(String.valueOf(gid), 
		        			null,
		        			String.valueOf(imageId), 
		        			null, 
		        			null,null,  false); 
		        		
		        	if (al == null || al.isEmpty()) {
		        		result = TaskResult.FAILED;
		        	} else {
		        		uploadedImage = al.get(0);
		        		result = TaskResult.OK;
		        	}
		        }
			} catch (HttpException e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			} catch (IOException e) {
				e.printStackTrace();
				result = TaskResult.FAILED;
			} 
	        
			return result;  

		}  
	}

 
    
    //将图片压缩为PNG字节数组
    public byte[] encode(Bitmap bitmap){
    	  ByteArrayOutputStream baos=new ByteArrayOutputStream();
    	  // PNG is lossless, so the quality value 90 has no effect on the bytes.
    	  bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
    	  return baos.toByteArray();
    }
    private TaskListener  mUploadGImageTaskListener = new TaskAdapter()  {

		public void onPostExecute(GenericTask task, TaskResult result) {

			// An OK upload can still become FAILED when addNewPhoto cannot place the image.
			if (result == TaskResult.OK) {
				result = addNewPhoto(((UploadImageTask) task).uploadedImage);
			}
			if (result == TaskResult.OK) {

					ToastUtils.display(GroupAlbumActivity.this, "照片上传成功!");

			} else {
				// A task message of "1" is reported as a duplicate photo; otherwise the network
				// status decides which failure toast is shown.
				if (task.getMessage()!=null&&task.getMessage().equals("1")) {
					ToastUtils.display(GroupAlbumActivity.this, "照片已存在!");
				} else if (!CommUtil.JudgeNetWorkStatus()) {
					ToastUtils.display(GroupAlbumActivity.this, "上传失败，请检查网络链接情况!");
				} else {
					ToastUtils.display(GroupAlbumActivity.this, "照片上传失败!");
				}
			}
			updateView();
			if(m_dialog != null){
		    	m_dialog.dismiss();
		    	m_dialog = null;
		    }
		}

		public void onPreExecute(GenericTask task) {
			m_dialog = ProgressDialog.show(GroupAlbumActivity.this, "提示", "正在上传照片,请稍候..", true);
		}

		public String getName() {

			return "deleteGroup";



		}

	};

	/**
	 * The new image is stored through the DAO and put at the head of mAlbumList, then placed into
	 * the rows in place. The update time is seconds and is multiplied by 1000 for Date; from the
	 * "yyyy-MM-dd HH:mm:ss" text, chars 0-4 give the year and 11-16 give the HH:mm label, and the
	 * new group is always marked as today.
	 */
	private TaskResult addNewPhoto(Image image) {
    	TaskResult result;
    	if (image == null) {
    		result = TaskResult.FAILED;
		} else {
	    	
	    	//往这次上传的图片添加到mAlbumList前面
	    	DaoFactory.getInstance().getGroupAlbumDao().insertImage(image);
	    	if (mAlbumList == null) {
	    		mAlbumList = new ArrayList<Image>();
	    	}
	    	mAlbumList.add(0, image);
	    	
	    	//获取此次图片上传的时间，和当前页的第一个分页标签对比，记录此次插入图片的位置
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date(Long.parseLong(image.getUpdateTime())*1000L));
			int yyyy1 = Integer.parseInt(time.substring(0,4));
			CharSequence cs; 
			cs = time.subSequence(11, 16);
			// With no rows yet, loc 0 is out of range, so both calls append: the new day group
			// first, then its year row.
			if (mGImageItems == null || mGImageItems.size() == 0) {
				ArrayList<Image> al = new ArrayList<Image>();
				al.add(image);
				addGroupImageList(al, yyyy1, cs.toString(), 0, true);
				addGroupImageList(null, yyyy1, null, 0, false);
			} else {				
				int dd1 = 0;
				int mm1 = 0;
				int loc =-1;
				ArrayList<Image> tempImageList = null;
				// loc becomes the index of the first row that holds images, which is the newest
				// day group.
				for (int i = 0 ;i < mGImageItems.size();i ++) {
					tempImageList = mGImageItems.get(i).imageList;
					if (tempImageList != null) {
						loc = i;
						break;
					}
				}
				if (tempImageList != null) {
					Image image2 = tempImageList.get(0); 	
						
					dd1 = Integer.parseInt(time.substring(8,10));
					mm1 = Integer.parseInt(time.substring(5,7));		
					time = sdf.format(new Date(Long.parseLong(image2.getUpdateTime())*1000L));
					int yyyy2 = Integer.parseInt(time.substring(0,4));
					// With rows present, loc 0 is in range, so the second insert lands in front:
					// for rows [G2023] and a 2024 photo the result is [Y2024, new group, G2023].
					if (yyyy1 != yyyy2) {
						ArrayList<Image> al = new ArrayList<Image>();
						al.add(image);
						addGroupImageList(al, yyyy1, cs.toString(), 0, true);
						addGroupImageList(null, yyyy1, null, 0, false);
					} else {
						int dd2 = Integer.parseInt(time.substring(8,10));
						int mm2 = Integer.parseInt(time.substring(5,7));
						// On the same month and day, the image joins that group's front and the
						// row is replaced so that it takes the new HH:mm label and the today flag.
						if (dd1 == dd2 && mm1 == mm2) {
							tempImageList.add(0, image);
							setGroupImageList(loc,tempImageList,yyyy1,cs.toString(),true);	
						} else {
							// For another day, a year-0 separator and then the new group are both
							// inserted at loc; rows [Y, G(05-01)] with loc 1 become [Y, new,
							// separator, G].
							addGroupImageList(null, 0, null, loc, false);
							ArrayList<Image> al = new ArrayList<Image>();
							al.add(image);
							addGroupImageList(al, yyyy1, cs.toString(), loc, true);
						}
					}
				} else {
					// Returned when no row holds images, even though the DAO and mAlbumList were
					// already updated above.
					return TaskResult.FAILED;
				}
			}
	    	result = TaskResult.OK;
		}
    	return result;    	
    }
    
	/**
	 * Rebuilds mGImageItems from mAlbumList, walking from the last index down to 0, so the list's
	 * last elements produce the first rows. Consecutive images on the same calendar day form one
	 * group. Each group is preceded by a year row when the year changes, or by a year-0 separator
	 * when it does not.
	 */
	private void orderImageByTime() {
		 
    	if (mAlbumList != null && mAlbumList.size() != 0) {
    		if (mGImageItems != null && mGImageItems.size() > 0) {
    			mGImageItems.clear();
    		}
	    	ArrayList<Image> subAlbumList = new ArrayList<Image>();
	    	int curdd = 0;
	    	int curmm = 0;
	    	int curyyyy = 0;
	    	// Example for indices 0..2 dated 2023-12-30, 2024-01-02 and 2024-01-02, none of them
	    	// today: the rows become Y2024, group "01-02" [img2, img1], Y2023, group "12-30"
	    	// [img0].
	    	int i = mAlbumList.size() - 1;
	    	CharSequence last_cs = null;
	    	Image image = mAlbumList.get(i);  
	    	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String mDateString = sdf.format(new Date(Long.parseLong(image.getUpdateTime())*1000L));
			int lastdd = Integer.parseInt(mDateString.substring(8,10));
			int lastmm = Integer.parseInt(mDateString.substring(5,7));
			int lastyyyy = Integer.parseInt(mDateString.substring(0,4));
			// Today's date is read in the GMT+8 zone, while image dates are formatted with
			// SimpleDateFormat's default zone.
			Time t = new Time("GMT+8");
			t.setToNow(); // 取得系统时间。
			int year = t.year;
			int month = t.month + 1;
			int date = t.monthDay;
			// Groups from today are labelled HH:mm and older ones are labelled MM-dd.
			if(lastdd == date && lastmm == month && lastyyyy == year){	
				last_cs = mDateString.subSequence(11, 16);
			} else {
				last_cs = mDateString.subSequence(5, 10); 
			}
			// The first row is always a year row for the starting image.
			addGroupImageList(null, lastyyyy, null, -1,  false);
			subAlbumList.add(image);
	    	// Each pass of this loop emits one day group; the inner loop stops either at the first
	    	// image from another day, which seeds the next group, or at index -1.
	    	while (i>=0) {
	        	boolean isToday = lastdd == date && lastmm == month && lastyyyy == year;
	    		// This step skips the image already placed in subAlbumList, whether it is the
	    		// start image or the one that broke the last inner loop.
	    		i -- ;
	    		CharSequence cs = null;;
	    		for (;i>=0;i --) {
		    		image = mAlbumList.get(i);    		
		  	
					mDateString = sdf.format(new Date(Long.parseLong(image.getUpdateTime())*1000L));
					curdd = Integer.parseInt(mDateString.substring(8,10));
					curmm = Integer.parseInt(mDateString.substring(5,7));
					curyyyy = Integer.parseInt(mDateString.substring(0,4));
					if(curdd == date && curmm == month && curyyyy == year){	
						// For today's group, cs keeps the label set when the group started, so the
						// group shows the time of its first-visited image.
						cs = (curdd == lastdd && curmm == lastmm && curyyyy == lastyyyy)
								? last_cs : mDateString.subSequence(11, 16);
					} else {
						cs = mDateString.subSequence(5, 10); 
					}
					if (curdd == lastdd && curmm == lastmm && curyyyy == lastyyyy) {
					   	subAlbumList.add(image);
					   	last_cs = cs;
			    	} else {
			    		break;
			    	} 
	    		}    	
		    	//新一组照片，设置日期标签，将标签与图片区分
	    		addGroupImageList(subAlbumList,lastyyyy,last_cs.toString(),-1, isToday);
	    		
	         	// Runs only when the inner loop stopped at another day, which means `image`, `cs`
	         	// and the cur values describe that next image.
	         	if(i>=0) {		
	         		// A year change emits a new year row; otherwise a year-0 separator goes
	         		// between the two days.
	         		if (curyyyy != lastyyyy) {
	         			addGroupImageList(null, curyyyy, null, -1, false);
	         		} else {
	         			addGroupImageList(null, 0, null, -1,  false);
	         		}
	        		subAlbumList = new ArrayList<Image>();
	        		subAlbumList.add(image); 
	        		lastdd = curdd;
	        		lastmm = curmm;
	        		lastyyyy = curyyyy;
	        		last_cs = cs;
	         	}	
	    	} 
    	} 
 	} 
	
	//取出id差值集合add--需添加id，del--需删除id
	private void chafen(List<Long> addList, List<Long> delList) {
		// Fills delList with ids cached but missing on the server, and addList with the reverse.
		// If there are no cached ids, or the server list is null or empty (including after a
		// swallowed network error), both lists are left as they were.
		if (addList == null ||delList == null) {
			return;
		}
		List<Long> list1 = DaoFactory.getInstance().getGroupAlbumDao().getImageIds(gid);
		if (list1 == null || list1.size() == 0) {
			return;
		}
		List<Long> list2 = null;
    	try {
			list2 = AlbumCom.getInstance().getGPhotoIds(String.valueOf(gid), String.valueOf(defaultGAlbumId), 
					null, 
					null,  
					null,  true);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (list2 == null || list2.size() == 0) {
			return;
		}
		
		addList.clear();
		delList.clear();
		int i = 0;
		int j = list2.size() -1;
	
		// The merge is correct only when the cached ids are ascending and the server ids
		// descending, since list1 is read forward and list2 backward. Example: cached [3,5,7] and
		// server [8,5,3] give add [8] and del [7].
		while (i<list1.size() && j >= 0) {
			long id1 = list1.get(i);
			long id2 = list2.get(j);
			if (id1 == id2) {
				i++;
				j--;
			}else if (id1<id2) {
				addList.add(id2);
				j--;
			} else if (id1>id2) {
				delList.add(id1);
				i++;
			}
		}
		// Leftover ids on either side have no match, so they go straight to the matching list.
		while (i<list1.size()) {
			delList.add(list1.get(i));
			i++;
		}
		while (j>=0) {
			addList.add(list2.get(j));
			j--;
		}
	}
	
	private void addGroupImageList(ArrayList<Image> al,
			int year, 
			String time,
			int loc,
			boolean isToday) {
		GroupImageList gil = new GroupImageList();
		gil.imageList =  al;
		gil.time = time;
		gil.year = year;
		gil.isToday = isToday;
		if (mGImageItems == null) {			
			mGImageItems = new ArrayList<GroupImageList>();
		}
		// A loc of -1, or any loc out of range, appends; an in-range loc inserts before the row
		// already at that index.
		if (loc >= 0 && loc < mGImageItems.size()) {
			mGImageItems.add(loc, gil);
		} else {
			mGImageItems.add(gil);
		}
	}
	private void setGroupImageList( int position,ArrayList<Image> al,
			int year, 
			String time, 
			boolean isToday) {
		GroupImageList gil = new GroupImageList();
		gil.imageList =  al;
		gil.time = time;
		gil.year = year;
		gil.isToday = isToday;
		// mGImageItems must already exist and position must be in range; the old row is replaced,
		// not updated.
		mGImageItems.set(position,gil);
	}
	
}
