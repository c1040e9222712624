/*
 * Builds a list dialog of actions on one user: add friend (only when the user is in no loaded
 * friend group), open their profile, or start a chat. getFunList picks the items and sets addFlag.
 * The click handler then uses that flag to shift the tapped index, so the switch cases stay fixed
 * whatever was listed.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.cloud.bean.GroupFruction;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.GroupFunctionAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserFunctionAlertDialog extends AlertDialog.Builder {
	//用户对象
	private OapUser user;
	private GroupFunctionAdapter gfAdapter;
	//功能列表
	private List<GroupFruction> list=null;
	//是否加为好友
	private boolean addFlag=false;
	
	private Context mContext;
	
	public UserFunctionAlertDialog(Context context, OapUser u){
		super(context);
		this.mContext = context;
		this.user=u;
		// u must be non-null, since its comment becomes the title.
		this.setTitle(user.getComment());
		
		initView();
	}
	
	public void initView(){
		gfAdapter=new GroupFunctionAdapter(mContext, getFunList(), null, null);
		this.setAdapter(gfAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Without the add item the list starts at the profile, so the index shifts by one.
            	// Tapping the first row gives which 0, which becomes 1 and opens the profile; with
            	// the add item, row 0 stays 0.
            	if (!addFlag){
            		which += 1;
            	}
            	switch(which){
            	case 0:
            		AddFriendRequestDialog afDialog = new AddFriendRequestDialog(mContext, user);
            		AlertDialog addfDialog = afDialog.create();
            		addfDialog.show();
            		break;
            	case 1://个人主页
            		PubFunction.toTweetProfileActivity(mContext, user.getFid());
            		break;
            	case 2://发起聊天
            		goToActivity(ChatActivity.class);
            		break;
            	}
            	dialog.dismiss();
            }
        });
		
		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}
	
	public void goToActivity(Class classValue){
		Intent intent=new Intent();
		intent.setClass(mContext, classValue);
		Bundle bundle=new Bundle();
		// The user's fid travels as a long under the key "fid", which is how ChatActivity receives
		// it.
		bundle.putLong("fid", user.getFid());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	//获取功能列表
	public List<GroupFruction> getFunList(){
		List<GroupFruction> list=new ArrayList<GroupFruction>();
		//好友组列表存在且其中没有该用户时，可加为好友
		if (GlobalVariable.getInstance().getFriendGroups() != null){
			// With friend groups not loaded, this block is skipped, so no add item appears and
			// addFlag stays false; a result of -1 means the fid sits in no group.
			int fgid = GlobalVariable.getInstance().getFriendGroups().findFgidByFid(user.getFid());
			if (fgid == -1){
				list.add(new GroupFruction("加为好友",0));
				addFlag=true;
			}
		}
		
		list.add(new GroupFruction("个人主页",0));
		list.add(new GroupFruction("发起聊天",0));
		return list;
	}
}
