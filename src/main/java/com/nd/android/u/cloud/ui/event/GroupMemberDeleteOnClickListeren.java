/*
 * Shows a confirmation dialog when a group member entry is clicked and, once confirmed, sends a
 * remove-member command for the member last given to setFid. setFid must be called before the
 * click, because the command is built from the stored gid and fid. Each request gets a fresh
 * sequence number. That number is recorded in the shared global map with "fid,gid" and is also
 * posted to the supplied handler as a delayed empty message. After that, the optional progress
 * dialog is shown.
 */
package com.nd.android.u.cloud.ui.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.nd.android.u.cloud.ui.dialog.MyDialog;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.Map;

public class GroupMemberDeleteOnClickListeren implements View.OnClickListener{
	 /** debug */
	 private static final String TAG = "GroupMemberDeleteOnClickListeren";
	 
	 private Handler handler;
	 private Context context;
	 private long fid;
	 private long gid;
	 private MyDialog dialog = null;
	 private String groupkeypre;
	 private String grouptitle;
	 private ProgressDialog init_dialog;
	 
	 
	 /**
	  * The progress dialog may be null, in which case onBegin shows nothing.
	  */
	 public GroupMemberDeleteOnClickListeren(Context context,Handler handler,ProgressDialog dialog) {
		 this.handler = handler;
		 this.context = context;
		 this.init_dialog = dialog;
	 }
	 
	 public void setFid(long fid,long gid,String groupkeypre){
		 this.groupkeypre = groupkeypre;
		 this.fid = fid;
		 this.gid = gid;
	 }
	@Override
	public void onClick(View v) {
		// A new dialog is built on every click and replaces the earlier reference held in the
		// dialog field.
		dialog = new MyDeleteGroupDialog(context,"删除群成员");
		dialog.create();
		dialog.show();
	}
	
	/**
	 * 删除群成员确认框
	 */
	class MyDeleteGroupDialog extends MyDialog
	{

		public MyDeleteGroupDialog(Context context, String title) {
			super(context, title, "");
		}

		@Override
		public void setListener()
		{
			setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
			setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the positive button starts the removal. Cancelling just dismisses the
					// dialog and leaves the map and handler untouched.
					doDeleteGroupMember();
				}
			});

		}

		@Override
		public void getView()
		{
			setMessage("确认删除该群成员?");
		}

	}
	
	private void doDeleteGroupMember(){
		// The same sequence number ties together the outgoing command, the map entry and the
		// delayed message, so all three steps must use this one value.
		int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
		CallPlatformIImpl.getInstance().group_cmd_c2n_remove_member(gid+"", 0, fid, wseq);
		Map<Integer,String> map = IMSGlobalVariable.getInstance().getWsqMap();
		// Stored as, for example, "123,45" for fid 123 in group 45, so a reader of the map can
		// recover both ids from the sequence number.
		map.put(wseq, fid+","+gid);
		// The message code is the sequence number itself, delivered after 12000 ms (12 seconds).
		handler.sendEmptyMessageDelayed(wseq, 12000);
		onBegin();
	}
	

	private void onBegin(){
		if(init_dialog != null)
			init_dialog.show();
	}
}
