/*
 * One row of a user search list: it shows a user's name, unit and avatar and lets the viewer send
 * a friend request. initComponentValue binds a user to the row and also puts that user into the
 * user cache. The shared click listener then acts on the bound user. Tapping the add button checks
 * three conditions in order before opening the request dialog, while tapping anywhere else on the
 * row opens the user's profile.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.dialog.AddFriendRequestDialog;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.zxedu.R;

public class AddFriendView extends LinearLayout {
	private ImageView addbtn;
	private TextView workidText;
	private TextView nicknameText;
	private ImageView heardImg;
	private OapUser user;
	private Context mcontext;
	private ProfileHeadImageCacheCallback callback;
	/**
	 * The callback is kept and handed to the avatar cache on every initComponentValue call.
	 */
	public AddFriendView(Context context,ProfileHeadImageCacheCallback callback) {
		super(context);
		this.mcontext = context;
		this.callback = callback;
		getView();
	}

	/**
	 * Inflates the row layout into this view itself and attaches the same listener to the add
	 * button and to the whole row. Field initializers run before the constructor body, so
	 * onClickListener is already set when the constructor calls this method.
	 */
	public void getView() {
		LayoutInflater.from(mcontext).inflate(
				R.layout.search_user_list_item, this, true);
		workidText = (TextView) findViewById(R.id.search_user_list_item_workid);
		nicknameText = (TextView) findViewById(R.id.search_user_list_item_nickname);
		heardImg = (ImageView) findViewById(R.id.search_user_list_item_img);
		addbtn = (ImageView) findViewById(R.id.search_user_list_item_btn_add);
		addbtn.setOnClickListener(onClickListener);
		setOnClickListener(onClickListener);
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks before a user is bound do nothing.
			if(user != null){
				switch (v.getId()) {
				case R.id.search_user_list_item_btn_add:
					// The add button rejects three cases in order: the viewer's own id, an id
					// already found in a friend group (findFgidByFid not -1), and a user whose
					// active flag is 0. Each rejection shows a toast and stops there.
					if(user.getFid() == GlobalVariable.getInstance().getUid()){
						ToastUtils.display(mcontext, "不能添加自已为好友");
						break;
					}
					
					if(GlobalVariable.getInstance().getFriendGroups() != null && GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid()) != -1){
						ToastUtils.display(mcontext, "用户 \""+user.getUserName()+"("+user.getFid()+")\" 已经是你的好友");
						break;
					}
					
					if(user.getIsactive() == 0){
						ToastUtils.display(mcontext, "用户 \""+user.getUserName()+"("+user.getFid()+")\" 未上线帐号不能加为好友");
						break;
					}
					
					AlertDialog dialog = new AddFriendRequestDialog(mcontext, user).create();
					dialog.show();
					break;
				// Any other view id, which is the row itself, opens the profile for the user's
				// fid.
				default:
					PubFunction.toTweetProfileActivity(mcontext, user.getFid());
					break;
				}
			}
		}
	};

	/**
	 * 初始化组态么显示的内容
	 * @param user
	 */
	public void initComponentValue(OapUser user) {
		// The user is stored before the null check, so passing null clears the bound user and
		// disables the click actions while the old text stays on screen.
		this.user = user;
		if(user != null){

			nicknameText.setText(user.getUserName());
			workidText.setText(user.getUnitName());
			//logo
			heardImg.setImageBitmap(OapApplication.getmProfileHeadImageCacheManager().get(user.getFid(), user.getSysavatar(), OapImageSupportCom.getFaceurl(user.getFid()), false, callback));
			
			OapUser usertemp = UserCacheManager.getInstance().getUser(user.getFid());
			// The cache is written only when it has no entry for this fid or holds a user with a
			// different fid, so an existing matching entry is kept.
			if(usertemp == null || usertemp.getFid() != user.getFid()){
				UserCacheManager.getInstance().putCache(user.getFid(), user);
			}
			
		}
		
	}

}
