/*
 * Shows one contact row with a name, a head image and an add-friend icon, filled by
 * initComponentValue from a SearchContract. The row keeps the contact's fid from its last fill.
 * The add-friend click handler, the Follow task and the inner click listener all read that field
 * at run time, so they act on whichever contact the row showed last. Tapping the icon opens an
 * add-friend dialog for the cached user, and Follow reports success through the ChangeDataCallback
 * passed to the constructor.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.TextHelper;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

public class SearchRecentFriendView extends LinearLayout {
	private Context mContext;
	public int fgid;
	private long fid;
	private LinearLayout userLayout;
	private TextView usernameText;
	private ImageView faceImg;
	private ImageView iconView;
	private LinearLayout iconlayout;
	private ChangeDataCallback mCallBack;		// 成功之后回调
	public interface ChangeDataCallback{
		void notifyDataChange(long fid);
	}
	/**
	 * Inflation runs in the constructor, so every view reference exists before initComponentValue
	 * or a click can use it.
	 */
	public SearchRecentFriendView(Context ctx,ChangeDataCallback changeCallBack){
		super(ctx);
		mContext = ctx;
		mCallBack = changeCallBack;
		getView();
	}
	public void getView() {
		// attachToRoot is true, so the item layout becomes this view's child and the findViewById
		// calls below search it.
		LayoutInflater.from(mContext).inflate(R.layout.search_recentfriend_item, this,true);
		usernameText = (TextView)findViewById(com.nd.weibo.R.id.user_item_tx_name);
		faceImg = (ImageView)findViewById(com.nd.weibo.R.id.user_item_img_face);

		userLayout = (LinearLayout)findViewById(com.nd.weibo.R.id.user_item_layout);

		iconView = (ImageView)findViewById(R.id.user_item_img_myCursor);
		iconlayout = (LinearLayout)findViewById(R.id.user_item_layout_myCursor);
		// The icon and its container share one listener, so a tap anywhere in the container opens
		// the same dialog.
		iconView.setOnClickListener(doAddFriend);
		iconlayout.setOnClickListener(doAddFriend);
	}
	public void setAddVisible(boolean isfriend){
		if(isfriend){
			// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not
			// the add icon shows.
			iconView.setVisibility(View.INVISIBLE);
		}else{
			iconView.setVisibility(View.VISIBLE);
		}
	}
	public void initComponentValue(SearchContract user,boolean flag) {
		if (user != null) {
			fid = user.getFid();
			usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
			// A fid of 0 gets the default image and leaves the add icon's visibility as the
			// previous fill set it.
			if(fid != 0){
				setAddVisible(user.isFriend());
				// flag picks between the default bitmap and loading the head image for fid.
				if(!flag){
					faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
				}else{
					SimpleHeadImageLoader.display(faceImg,fid);
				}
			}else{
				faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
			}
		}
	}
	private View.OnClickListener doAddFriend = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// fid is read at click time, so the dialog targets the contact from the latest
			// initComponentValue call.
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			AlertDialog.Builder builder = new AddFriendRequestDialog(mContext, user);
			builder.create().show();
		}
	};
	/**
	 * 添加好友操作
	 */
	class Follow extends ProgressTask{
		public Follow(Context context, int msgid) {
			super(context, msgid);
		}
		@Override
		protected void doSuccess() {
			ToastUtils.display(mContext, "添加好友操作成功！");
			// The null check lets the row run without a callback; the callback receives the fid
			// that was followed.
			if (mCallBack != null) mCallBack.notifyDataChange(fid);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The result is 0 only when follow returns true; a false return or a WeiBoException
			// gives -1. On an exception, the error's result text, or a fixed fallback message, is
			// appended to the inherited mErrorMsg.
			int res = -1;
			try{
				if(NdWeiboManager.getInstance(mContext).follow(fid)){
					res = 0;
				}else{
					res = -1;
				}
			}catch(WeiBoException e){
				if(e.getErrorMsg() != null){
					mErrorMsg.append(e.getErrorMsg().getResult());
				}else{
					mErrorMsg.append("对不起，添加好友操作失败！");
				}
				
			}
			
			return res;
		}
		
	}
		private class MyOnClickListeren implements View.OnClickListener {
			private Context context;
			private long fid;
			private long uapuid;

			public MyOnClickListeren(Context context) {
				this.context = context;
			}
			public void setFid(long fid){
				this.fid = fid;
			}
			public void setFid(long fid,long uapuid){
				this.fid = fid;
				this.uapuid = uapuid;
			}
			public void onClick(View v){
				// A uapuid of 0 opens the profile for fid. That is the default value, and
				// setFid(long) leaves it unchanged. The logged-in user's own id also opens the
				// profile. Any other value starts ChatActivity with fid in the extras under "fid".
				if(uapuid == 0 || uapuid==GlobalVariable.getInstance().getUid()){
					 PubFunction.toTweetProfileActivity(context, fid);
				}else{
					Intent it = new Intent(context,ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("fid", fid);
					it.putExtras(bundle);
					context.startActivity(it);
				}
			}
		}
}
