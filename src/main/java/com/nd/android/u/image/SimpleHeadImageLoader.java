/*
 * Static helpers that bind user avatars and app icons into ImageViews. Each sets the view's tag to
 * the requested url before asking a cache manager for a bitmap, then shows whatever comes back at
 * once. The callbacks they create update the view only while its tag still equals the url they
 * receive, so a view rebound to another url keeps its new image. User avatars are rounded both on
 * first display and in the callback.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.util.ImageResizer;

public class SimpleHeadImageLoader {
	private static final String TAG = "SimpleHeadImageLoader";
	public SimpleHeadImageLoader() {
		
	}

	
	/**
	 * An empty url shows the gender default. Clearing the tag makes any pending callback for this
	 * view do nothing, since url.equals(null) is false.
	 */
	private static void display(ImageView imageView, long uid, int sysavatar, String url, boolean toGrayImage) {
		if (imageView != null) {			
			if(TextUtils.isEmpty(url)){
				imageView.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().getSystemAvatarByGender(uid,toGrayImage));
				imageView.setTag(null);
			}else{
				imageView.setTag(url);
				Bitmap bitmap = OapApplication.getmProfileHeadImageCacheManager().get(uid, sysavatar, url, toGrayImage, createImageViewCallback(imageView));		
				bitmap = ImageResizer.roundBitmap(bitmap, imageView.getContext().getResources().getDimensionPixelSize(R.dimen.avatar_round_radius));
				
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Takes sysavatar from the logged-in user or from the cached user. When neither record is
	 * available it passes 1, which makes the manager return the gender default without queuing a
	 * fetch.
	 */
	public static void display(ImageView imageView, long uid) {
		if(uid == GlobalVariable.getInstance().getUid()){
			if(GlobalVariable.getInstance().getCurrentUser() != null){
				display(imageView, uid, GlobalVariable.getInstance().getCurrentUser().getSysavatar(), OapImageSupportCom.getFaceurl(uid), false);
			}else{
				display(imageView, uid, 1, OapImageSupportCom.getFaceurl(uid), false);
			}
		}else{
			OapUser user = UserCacheManager.getInstance().getUser(uid);
			if(user != null){
				display(imageView, uid, user.getSysavatar(), OapImageSupportCom.getFaceurl(uid), false);
			}else{
				display(imageView, uid, 1, OapImageSupportCom.getFaceurl(uid), false);
			}
		}
		
	}

	/**
	 * App icons come from the icon cache manager and are shown without rounding.
	 */
	public static void display(ImageView imageView, long uid, int appid, String code, String url) {
		if (imageView != null) {
			// A null or empty url shows the default app icon and sets the tag to null.
			if(url==null||"".equals(url)){
				imageView.setImageBitmap(ImageManager.drawableToBitmap(R.drawable.default_appicon));				
				imageView.setTag(null);
			}else{
				imageView.setTag(url);
				Bitmap bitmap = OapApplication.getmProfileIconImageCacheManager().getAppIcon(uid,appid, code,url, createAppIconImageViewCallback(imageView));		
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	public static void display(ImageView imageView, String typecode, String url) {
		if (!(url==null||"".equals(url))){
			imageView.setTag(url);
			Bitmap bitmap = OapApplication.getmProfileIconImageCacheManager().getAppTypeIcon(typecode, url, createAppIconImageViewCallback(imageView));		
			imageView.setImageBitmap(bitmap);
		}else{
			// A null or empty url shows a fixed icon from the weibo resources and clears the tag.
			imageView.setImageBitmap(ImageManager.drawableToBitmap(com.nd.weibo.R.drawable.app_91pp));
			imageView.setTag(null);
		}
	}
	
	public static ProfileHeadImageCacheCallback createImageViewCallback(final ImageView imageView) {
		return new ProfileHeadImageCacheCallback() {

			@Override
			public void refresh(String url, boolean isToGray, Bitmap bitmap) {
				// 仅当控件仍显示该头像地址时才刷新
				if (url.equals(imageView.getTag())) {
					// Uses the same radius as display, so the late bitmap matches the rounded
					// placeholder it replaces.
					bitmap = ImageResizer.roundBitmap(bitmap, imageView.getContext().getResources().getDimensionPixelSize(R.dimen.avatar_round_radius));
					
					imageView.setImageBitmap(bitmap);
				}
			}
		};
	}
	
	public static AppIconProfileImageCacheCallback createAppIconImageViewCallback(final ImageView imageView) {
		return new AppIconProfileImageCacheCallback() {
			@Override
			public void refresh(String url, Bitmap bitmap) {
				// Same tag check as the avatar callback, so a reused view ignores an icon fetched
				// for its previous url.
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
	}
	
	

}
