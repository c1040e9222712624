/*
 * Confirmation dialog that either dissolves a group (type 0) or leaves it (any other type). Title
 * and message name the group and its id. On confirm the matching group command is sent over IMS,
 * and the caller's Handler, if present, receives an empty message with what = 10000. No connection
 * check or progress feedback is done before sending.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.business.OapGroupPro;

/**
 *解散群
 */
public class DimssGroupDailog extends AlertDialog.Builder {
	
	private Context mContext;
	private OapGroup group;
	private Handler handler;
	private int optType = 0;
	ProgressDialog m_dialog;
	
	/**
	 * Sets up nothing: group, handler, title, message and buttons all stay unset.
	 */
	public DimssGroupDailog(Context context){
		super(context);
	}

	public DimssGroupDailog(Context Context,OapGroup group,int type,Handler handler){
		super(Context);
		this.mContext = Context;
		this.group = group;
		this.handler = handler;
		optType = type;
		if(type==0){
			this.setTitle("解散群");
			this.setMessage("确定要解散群\""+group.getGroupName()+"("+group.getGid()+")\".");
		}else{
			this.setTitle("退出群");
			this.setMessage("确定要退出群\""+group.getGroupName()+"("+group.getGid()+")\".");
		}
		
		initEvent();
	}
	
	public void initEvent(){
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Dissolving first updates group state through OapGroupPro and then sends the
				// dissolve command; quitting only sends the quit command.
				if(optType==0){
					OapGroupPro.getInstance().dismissGroup(group.getGid());
					ImsSendGroupCommand.getInstance().dimssGroup(group.getGid()+"", ChatGroup.getNormalGroupType());
				}else{
					ImsSendGroupCommand.getInstance().quitGroup(group.getGid()+"",ChatGroup.getNormalGroupType());
				}
				if(handler!=null){
					// Sent right after the commands are issued, without waiting for any reply.
					handler.sendEmptyMessage(10000);
				}
			}
		});
		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
}
