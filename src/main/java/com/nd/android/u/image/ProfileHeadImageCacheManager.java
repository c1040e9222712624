/*
 * Serves user avatar bitmaps. Each call returns something at once: a memory-cached bitmap, a gray
 * copy made from a cached color bitmap, or a gender-based default. Cache misses are fetched in the
 * background. doGetImage puts a HeadImage on a queue holding at most 40 items and submits a
 * GetImageTask to a four-thread pool. Each task drains the shared queue through
 * HeadImageManager.safeGet and posts every result to handler. handler then passes the bitmap to
 * the callbacks that get registered in mCallbackMap for that same HeadImage.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.http.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ProfileHeadImageCacheManager {

	private static final String TAG = "ProfileHeadImageCacheManager";
	/**
	 * Capacity of mUrlList; when the queue is full, putUrl drops the oldest entry so a new request
	 * can go in.
	 */
	private static final int MAXSIZE = 40;
	/**
	 * Handler传输Bundle时的标记
	 */
	public static final String EXTRA_BITMAP = "extra_bitmap";
	public static final String EXTRA_IMAGE_URL = "extra_image_url";
	public static final int HANDLER_MESSAGE_ID = 1;
	
	/**
	 * 待处理的头像集合
	 */
	private BlockingQueue<HeadImage> mUrlList = new ArrayBlockingQueue<HeadImage>(MAXSIZE, false);
	/**
	 * Callbacks waiting for a fetched bitmap, keyed by HeadImage equality. get adds to them;
	 * handler removes an entry after delivering to it, and clear(uid) removes the color entry.
	 */
	private HashMap<HeadImage, ArrayList<ProfileHeadImageCacheCallback>> mCallbackMap = new HashMap<HeadImage, ArrayList<ProfileHeadImageCacheCallback>>();
	/**
	 * Synchronized because worker threads add uids from their catch blocks while other threads
	 * read or clear it. Only errorContain reads it; isErrorAvatar does not.
	 */
	private Set<Long> errorImageSet = Collections.synchronizedSet(new HashSet<Long>());
	private HashMap<Long, CountTime> countImageMap = new HashMap<Long, CountTime>();
	/**
	 * All four workers poll the same mUrlList, so any task may serve any queued image.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(4);
	private HeadImageManager mHeadImageManager;
	
	/**
	 * A Handler made without a Looper is bound to the thread that builds this manager, so
	 * callbacks run on that thread. After calling every non-null callback, it removes the entry. A
	 * later get then registers afresh instead of being notified again.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case HANDLER_MESSAGE_ID:
					Bundle bundle = msg.getData();
					HeadImage imae = (HeadImage)bundle.getSerializable(EXTRA_IMAGE_URL);
					Bitmap bitmap = (Bitmap) bundle.get(EXTRA_BITMAP);
					ArrayList<ProfileHeadImageCacheCallback> list=mCallbackMap.get(imae);
					if(list!=null){
						for(ProfileHeadImageCacheCallback callback:list){
							if(callback!=null){
								callback.refresh(imae.getUrl(), imae.isGray(), bitmap);
							}
						}
					}
					mCallbackMap.remove(imae);
					break;
			}
		}
	};
	
	public ProfileHeadImageCacheManager() {
		mHeadImageManager = new HeadImageManager(OapApplication.getContext());
	}
	
	/**
	 * Builds the avatar url from the uid through OapImageSupportCom.getFaceurl.
	 */
	public Bitmap get(long uid, int sysavatar, boolean isGray, ProfileHeadImageCacheCallback callback){
		return get(uid, sysavatar, OapImageSupportCom.getFaceurl(uid), isGray, callback);
	}
	
	/**
	 * The lookup order is: default avatar cases, then the exact cached image, then (for gray only)
	 * the cached color image converted to gray. On a miss it registers the callback, queues a
	 * fetch and returns the gender default, which the callback later replaces.
	 */
	public Bitmap get(long uid, int sysavatar, String url, boolean isGray, ProfileHeadImageCacheCallback callback){
		Bitmap bitmap = null;
		HeadImage image = new HeadImage(uid, isGray);
		HeadImage image2 = new HeadImage(uid, !isGray);
		
		// A set system avatar, a missing url, uid 0 or no SD card all give the gender default, and
		// no fetch is queued.
		if(sysavatar!=0||isErrorAvatar(image)||!SdCardUtils.isSdCardExist()) {
			bitmap = getSystemAvatarByGender(uid, isGray);
		} else {
			if(mHeadImageManager.isContains(image))
				bitmap = mHeadImageManager.get(image);
			else if(isGray && mHeadImageManager.isContains(image2)){
				bitmap = ToGrayImageUtils.toGrayImage(mHeadImageManager.get(image2));
				mHeadImageManager.putCache(image, bitmap);
			}
			
			if(bitmap==null){
				ArrayList<ProfileHeadImageCacheCallback> list = null;
				if (mCallbackMap.containsKey(image)) {
					list = mCallbackMap.get(image);
				}
				if(list==null){
					list = new ArrayList<ProfileHeadImageCacheCallback>();
				} 
				list.add(callback);
				
				mCallbackMap.put(image, list);
				
				doGetImage(image);
				bitmap = getSystemAvatarByGender(uid, image.isGray());
			}else{
				// Even on a cache hit, a fetch is queued with the callback when HeadImageManager
				// has no update time recorded for the uid, so a fresher bitmap can replace the
				// cached one.
				if(!mHeadImageManager.isContainUpdateTime(uid)){
					ArrayList<ProfileHeadImageCacheCallback> list = null;
					if (mCallbackMap.containsKey(image)) {
						list = mCallbackMap.get(image);
					}
					if(list==null){
						list = new ArrayList<ProfileHeadImageCacheCallback>();
					} 
					list.add(callback);
					
					mCallbackMap.put(image, list);
					doGetImage(image);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Gender 2 selects the female default; a user not in UserCacheManager, or any other gender,
	 * selects the male one.
	 */
	public Bitmap getSystemAvatarByGender(long uid,boolean isGray){
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		// 性别为2时使用女性默认头像，否则使用男性默认头像
		if(user != null && user.getGender() == 2){
			return isGray ? HeadImageCache.mDefaultFemaleGrayBitmap : HeadImageCache.mDefaultFemaleBitmap;
		}else{
			return isGray ? HeadImageCache.mDefaultMaleGrayBitmap : HeadImageCache.mDefaultMaleBitmap;
		}
	}
	
	/**
	 * Synchronous variant with no callback. On a cache miss it calls safeGet on the calling thread
	 * instead of queuing. A thrown exception is printed and the result falls back to
	 * mDefaultBitmap, not a gender default.
	 */
	public Bitmap getSynImage(long uid){
		HeadImage image = new HeadImage(uid, false);
		// A bitmap for the system avatar number wins before any cache or network lookup.
		Bitmap bitmap = mHeadImageManager.getSysavatar(image.getSysavatar(), false);
		if(bitmap!=null) return bitmap;
		if(image.getSysavatar()!=0||isErrorAvatar(image)||!SdCardUtils.isSdCardExist()) {
			bitmap = HeadImageCache.mDefaultBitmap;
		}else{
			if(mHeadImageManager.isContains(image)){
				bitmap=mHeadImageManager.get(image);
			}else{
				
				try {
					bitmap = mHeadImageManager.safeGet(image);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
				
				
			}
			if(bitmap==null)
				bitmap = HeadImageCache.mDefaultBitmap;
		}
		return bitmap;
	}
	
	/**
	 * Drops pending fetches only; callbacks already in mCallbackMap stay registered.
	 */
	public void clearUrls(){		
		if(mUrlList!=null&&mUrlList.size()!=0){
			mUrlList.clear();
		}
	}
	
	/**
	 * Never reaches the network for hits. It checks the memory cache, then the image file through
	 * lookupFile, and puts file hits into the memory cache. Gray requests can also derive from the
	 * cached color bitmap or from a file that is then grayed.
	 */
	public Bitmap getByCache(long uid, int sysavatar, String url, boolean isGray) {		
		Bitmap bitmap = getSystemAvatarByGender(uid, isGray);
		
		HeadImage image = new HeadImage(uid, isGray);
	    if(sysavatar==0&&!isErrorAvatar(image)&&SdCardUtils.isSdCardExist()) {
			if (isGray) {
				HeadImage image2 = new HeadImage(uid, false);
				if(mHeadImageManager.isContains(image)){
					bitmap=mHeadImageManager.get(image);
				}else if(mHeadImageManager.isContains(image2)){
					bitmap = mHeadImageManager.get(image2);
					bitmap = ToGrayImageUtils.toGrayImage(bitmap);
					mHeadImageManager.putCache(image, bitmap);
				}else{
					bitmap = mHeadImageManager.lookupFile(image.getFileName());
					if(bitmap == null){
						bitmap = getSystemAvatarByGender(uid, isGray);
					}else{
						bitmap = ToGrayImageUtils.toGrayImage(bitmap);
						mHeadImageManager.putCache(image, bitmap);
					}
				}
			}else{
				if(mHeadImageManager.isContains(image)){
					bitmap=mHeadImageManager.get(image);
				}else{
					bitmap = mHeadImageManager.lookupFile(image.getFileName());
					if(bitmap==null){
						bitmap = getSystemAvatarByGender(uid, isGray);
					}else{
						mHeadImageManager.putCache(image, bitmap);
					}
				}
			}
			
			if(bitmap==null) {
				doGetImage(image);
				bitmap = getSystemAvatarByGender(uid, isGray);
			}
	    }
		
		return bitmap;
	}
	
	/**
	 * Uid 0 is ignored. Otherwise it clears the error mark and both the gray and color cache
	 * entries.
	 */
	public void clearCacheByUid(long fid){
		if(fid==0) return;
		// One HeadImage is reused; flipping its gray flag between the two clear calls covers both
		// variants.
		HeadImage headImage = new HeadImage(fid, true);
		if(errorImageSet.contains(fid)){
			errorImageSet.remove(fid);
		}
		mHeadImageManager.clear(headImage);
		headImage.setGray(false);
		mHeadImageManager.clear(headImage);
	}
	
	/**
	 * Stores only the color variant, both as a file at quality 100 and in memory; a gray request
	 * later derives from it.
	 */
	public void putCache(long fid, Bitmap bitmap){
		HeadImage headImage = new HeadImage(fid, false);
		mHeadImageManager.writeFile(headImage.getFileName(), bitmap, 100);
		mHeadImageManager.putCache(headImage, bitmap);
	}
	
	/**
	 * Replaces the cache with the new bitmap, marks the user as having a custom avatar (sysavatar
	 * 0) in the stored record, then queues a fetch of the color image. That fetch has no callback
	 * of its own, so it only reaches callbacks that get has registered for the same image.
	 */
	public void changeUserImage(long fid, Bitmap bitmap){
		clearCacheByUid(fid);
		if(bitmap!=null){
			putCache(fid, bitmap);
		}
		// Other users are saved through the friend DAO; the logged-in user updates user info and
		// the head-image table instead.
		if(fid!=GlobalVariable.getInstance().getUid()){
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			if(user!=null){
				user.setSysavatar(0);
				DaoFactory.getInstance().getOapUserDao().insertFriend(user);
			}
		}else{
			if(GlobalVariable.getInstance().getCurrentUser() != null){
				GlobalVariable.getInstance().getCurrentUser().setSysavatar(0);
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
				if(GlobalVariable.getInstance().getUid()!=0){
					// 用户更换图像 清空用户缓存，在下次显示图像的时候重新获取图片
					DaoFactory.getInstance().getHeadImageDao().updateHeadImage(GlobalVariable.getInstance().getUid());
				}
			}
		}
		
		HeadImage image = new HeadImage(fid, false);
		doGetImage(image);
	}
	
	/**
	 * Like changeUserImage but keeps the given sysavatar and only touches the logged-in user's
	 * records before queuing a color fetch.
	 */
	public void changeMyImage(long fid, String url, int sysavatar){
		clearCacheByUid(fid);
		if(GlobalVariable.getInstance().getCurrentUser() != null){
			GlobalVariable.getInstance().getCurrentUser().setSysavatar(sysavatar);
			DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
		    if(GlobalVariable.getInstance().getUid()!=0){
		    	// 用户更换图像 清空用户缓存，在下次显示图像的时候重新获取图片
		    	DaoFactory.getInstance().getHeadImageDao().updateHeadImage(GlobalVariable.getInstance().getUid());
		    }
		}
		
		HeadImage image = new HeadImage(fid, false);
		doGetImage(image);
	}
	
	/**
	 * Only a missing or empty url or uid 0 counts here; uids recorded in errorImageSet are not
	 * consulted.
	 */
	public boolean isErrorAvatar(HeadImage image) {
		return image.getUrl()==null||image.getUrl().equals("")||image.getUid()==0;
	}
	
	public HeadImageManager getHeadImageManager(){
		return mHeadImageManager;
	}
	
	/**
	 * 将头像加入待处理队列，队列已满时丢弃最早的一项
	 * @param image
	 */
	private void putUrl(HeadImage image) throws InterruptedException {
		// Duplicates are ignored. Polling one item when size equals MAXSIZE frees room so put does
		// not wait on a full queue.
		if(!mUrlList.contains(image)) {
			if (mUrlList.size() == MAXSIZE)
				mUrlList.poll();
			mUrlList.put(image);
		}
	}
	
	/**
	 * Submits a task on every call, even when the image was not queued; a task with nothing to
	 * poll exits almost at once.
	 */
	private void doGetImage(HeadImage image){
		if (image != null && image.getUrl() != null) {
			try {
				putUrl(image);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		executorService.submit(new GetImageTask());
	}
	
	class CountTime {
		int count;
		long refreshTime;
	}
	
	/**
	 * Submitted to the pool as a Runnable, so only run is used. It loops until a poll comes back
	 * empty or with a blank url, posting each bitmap, or the default, to handler.
	 */
	private class GetImageTask extends Thread{
		/**
		 * Milliseconds, per the poll call, so an idle task ends after about 3 ms.
		 */
		private static final int TIMEOUT = 3;
		private volatile boolean mTaskTerminated = false;
		HeadImage image ;
		Bitmap bitmap;

		/**
		 * Posts the default bitmap for a failed image so its waiting callbacks still get a result
		 * and their map entry is removed.
		 */
		private void sendDefault(HeadImage failed){
			Message m = handler.obtainMessage(HANDLER_MESSAGE_ID);
			Bundle bundle = m.getData();
			bundle.putSerializable(EXTRA_IMAGE_URL, failed);
			bundle.putParcelable(EXTRA_BITMAP, failed.isGray() ? HeadImageManager.mDefaultGrayBitmap : HeadImageManager.mDefaultBitmap);
			handler.sendMessage(m);
		}

		@Override
		public void run() {
			try{
				while(!mTaskTerminated){
					image = mUrlList.poll(TIMEOUT,TimeUnit.MILLISECONDS);
					// A blank url ends the whole task, not just that item; any items left wait for
					// a task submitted by a later doGetImage call.
					if(image==null||image.getUrl()==null||"".equals(image.getUrl().trim()))
						return;
					bitmap = mHeadImageManager.safeGet(image);
					if(bitmap==null){
						if(image.isGray())
							bitmap = HeadImageManager.mDefaultGrayBitmap;
						else
							bitmap = HeadImageManager.mDefaultBitmap;
					}
					Message m = handler.obtainMessage(HANDLER_MESSAGE_ID);
					Bundle bundle = m.getData();
					bundle.putSerializable(EXTRA_IMAGE_URL, image);
					bundle.putParcelable(EXTRA_BITMAP, bitmap);
					handler.sendMessage(m);
					// image is kept as a field so the catch blocks can tell which uid failed.
					bitmap = null;
				}
			} catch (HttpException e) {
				if(image!=null){
					errorImageSet.add(image.getUid());
					sendDefault(image);
				}
				e.printStackTrace();
			} catch (IOException e) {
				if(image!=null){
					errorImageSet.add(image.getUid());
					sendDefault(image);
				}
			}catch (InterruptedException e) {
				if(image!=null){
					errorImageSet.add(image.getUid());
				}
			}catch (RuntimeException e){
				e.printStackTrace();
				
				if(image!=null){
					errorImageSet.add(image.getUid());
				}
				System.gc();
			}finally{
				if(mUrlList.size()<=0) mTaskTerminated=true;
			}
		}		

	}
	
	/**
	 * Only the color (non-gray) request is removed from the queue and callback map; a pending gray
	 * request for the same uid remains.
	 */
	public void clear(long uid) {
		HeadImage image = new HeadImage(uid, false);
		if(mUrlList.contains(image)) {
			mUrlList.remove(image);
		}
		if(mCallbackMap.containsKey(image)) {
			mCallbackMap.remove(image);
		}
	}
	
	/**
	 * Matches by uid alone, so gray and color requests share one error mark.
	 */
	public boolean errorContain(HeadImage image) {
		return errorImageSet.contains(image.getUid());
	}
	
	/**
	 * Resets failure tracking; afterwards errorContain returns false for every uid until another
	 * fetch fails.
	 */
	public void clearErrorData() {
		if(errorImageSet!=null) {
			errorImageSet.clear();
		}
		if(countImageMap!=null){
			countImageMap.clear();
		}
	}
}
