/*
 * Builds a dialog for asking to join a group. It shows the group's name and id, the creator's name
 * and a fixed group icon, and takes a verification note. The constructor first asks the user cache
 * for the creator, then inflates the view, then installs the buttons, so the creator text first
 * shown depends on what the cache returns right away. The Send button checks the locally known
 * groups before sending the join request through the IMS command singleton.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.zxedu.R;

import java.util.List;

/**
 * 申请加入群的对话框
 */
public class AddGroupRequestDialog extends AlertDialog.Builder {
	final String TAG = "AddFriendDialog";
	private String title = "添加群";
	private EditText edit;
	private Context mContext;
	private OapGroup group;
	private OapUser user;
	private TextView groupNameText;
	private TextView createrNameText;
	private ImageView faceImg;
	
	public AddGroupRequestDialog(Context context , final OapGroup group ) {
		super(context);
		mContext = context;
		this.group = group;
		// The cache may return null here. The refresh callback later overwrites the label with
		// "name(creatorId)", while getView shows only the bare name.
		user = UserCacheManager.getInstance().get(group.getCreatorid(), new ProfileUserCacheCallback() {
			/**
			 * 用户信息的缓存回调函数
			 * 如果要在获取用户信息的UI层面，有刷新界面的需求可以重写该函数
			 */
			public void refresh( OapUser user){
				if( user != null ){
					createrNameText.setText( user.getUserName() + "(" + group.getCreatorid() + ")" );
				}
			}
		});
		setView( getView() );
		setListener();
	}

	public View getView(){	
		setTitle(title);
		View view = LayoutInflater.from(mContext).inflate( R.layout.addgroup_request_dialog,null);		
		groupNameText = (TextView)view.findViewById(R.id.addgroup_request_dialog_tx_groupname);
		createrNameText = (TextView)view.findViewById(R.id.addgroup_request_dialog_tx_creatername);
		faceImg = (ImageView)view.findViewById(R.id.addgroup_request_dialog_img_face);
		edit = (EditText)view.findViewById(R.id.addgroup_request_dialog_edit_check);
		
		if(group != null) groupNameText.setText( group.getGroupName() + "(" + group.getGid() + ")" );
		
		// A null user and an empty user name both show "未知" (unknown).
		if ( user == null || "".equals(user.getUserName())) {
			createrNameText.setText("未知");
		} else {
			createrNameText.setText( user.getUserName() );			
		}
		faceImg.setImageResource( com.nd.weibo.R.drawable.group_face);
		
		return view;
	}
	public void  setListener(){

		this.setPositiveButton(mContext.getResources().getString(com.nd.weibo.R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// Only the first entry of the global groups list is searched. A gid match means
				// the user is already in the group, so a toast is shown and no request is sent. A
				// null list, a null first entry or a null inner list skips the check entirely.
				List<?> list = GlobalVariable.getInstance().getOapGroupsList();
				if( list != null && list.get(0) != null && ((OapGroups) list.get(0)).getOapGroupList() != null ){
					for( OapGroup grouptemp : ((OapGroups) list.get(0)).getOapGroupList() ){
						if( group.getGid() == grouptemp.getGid() ){
							ToastUtils.display( mContext, "你已经在该群了");
							return;
						}
					}
				}
				// The text typed in the edit box goes out as the request's note.
				ImsSendGroupCommand.getInstance().addGroupRequest( group.getGid() , edit.getText().toString() );
				dialog.dismiss();
				// A joinperm of 0 also shows a "waiting for verification" toast. Any other value
				// sends the request with no toast.
				if( group.getJoinperm() == 0 ){
					ToastUtils.display( mContext, "等待对方验证");
				}
			}
		});	
		
		this.setNegativeButton(mContext.getResources().getString(com.nd.weibo.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}	    			
		});	
	}
}
