/*
 * Builds a confirmation dialog for unfollowing one account, identified by fid and named by
 * username in the message. Confirming starts a background task that calls the weibo manager's
 * unFollow for fid. The task listener shows a progress dialog before the call, then dismisses it
 * and toasts the outcome; on success it also notifies the caller's Handler. The constructor fills
 * in message, buttons and title, and the caller still creates and shows the dialog from this
 * builder.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

public class DeleteFollowDialog extends AlertDialog.Builder {
	private long fid;
	private String username;
	private Context context;
	private ProgressDialog m_dialog;
	private Handler mHandler;
	/**
	 * h may be null; then a success is only toasted and no message is sent.
	 */
	public DeleteFollowDialog(Context context,long fid,String username,Handler h) {
		super(context);
		this.context = context;
		this.fid = fid;
		this.username = username;
		this.mHandler = h;
		this.setDisplay();
		this.setListener();
		this.setTitle("取消关注");
	}
	public void setDisplay(){
		this.setMessage("确认取消关注\" "+username+" \".");
	}
	
	public void setListener(){
		this.setNegativeButton(context.getResources().getString(com.nd.weibo.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		this.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDeleteFriend();
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Both callbacks run on the UI thread around the background call: m_dialog is created in
	 * onPreExecute and dismissed in onPostExecute.
	 */
	protected TaskListener mDeleteFriendTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			
			onBegin(
					context.getResources().getString(R.string.unfollow), 
					context.getResources().getString(R.string.wait));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			// m_dialog is assigned only in onBegin, so it can still be null here.
			if (m_dialog!=null){
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				if(mHandler!=null){
					// An empty message with what = 100 reports a successful unfollow to the
					// caller, sent before the toast.
					mHandler.sendEmptyMessage(100);
				}
				ToastUtils.display(context, "取消关注成功");
			}else{
				ToastUtils.display(context, "取消关注失败");
			}
		}

	};
	
	protected GenericTask mDeleteFriendTask;
	
	protected void doDeleteFriend() {
		// A new task starts unless the previous one is still RUNNING, so extra confirms during a
		// request are ignored; a finished task is replaced by a fresh one rather than run again.
		if (mDeleteFriendTask == null
				|| mDeleteFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDeleteFriendTask = new DeleteFriendTask();
			mDeleteFriendTask.setListener(mDeleteFriendTaskListener);
			TaskParams params = new TaskParams();
			mDeleteFriendTask.execute(params);
		}
	}
	
	protected class DeleteFriendTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			
			try {
				// A WeiBoException becomes FAILED; exceptions of other types are not caught here.
				NdWeiboManager.getInstance(context).unFollow(fid);
			} catch (WeiBoException e) {
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	protected void onBegin(String title,String msg) {
		m_dialog=ProgressDialog.show(context,title,
				msg , true);
	}
}
