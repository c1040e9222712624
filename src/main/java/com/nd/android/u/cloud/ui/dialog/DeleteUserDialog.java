/*
 * Builds a confirmation dialog for deleting the friend identified by fid. Confirming runs a
 * background task that asks the server, through the friend-group component, to delete that friend,
 * with a progress dialog shown meanwhile. When the task reports OK, the listener removes the
 * friend from the in-memory friend groups, clears the cached user's note and writes that user back
 * through the DAO, drops the friend from recent contacts, and notifies the caller's Handler. On
 * any other result it only shows a failure toast.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import org.json.JSONException;

public class DeleteUserDialog extends AlertDialog.Builder {
	private long fid;
	private String username;
	private Context context;
	private ProgressDialog m_dialog;
	private Handler mHandler;
	/**
	 * handler may be null, in which case no completion message is sent.
	 */
	public DeleteUserDialog(Context context,long fid,String username,Handler handler) {
		super(context);
		this.context = context;
		this.fid = fid;
		this.username = username;
		mHandler = handler;
		this.setDisplay();
		this.setListener();
		this.setTitle("删除好友");
	}
	public void setDisplay(){
		this.setMessage("确认删除好友\" "+username+" \".");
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
	
	protected TaskListener mDeleteFriendTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			
			onBegin(
					context.getResources().getString(R.string.syn_deletefriend_servicedb), 
					context.getResources().getString(R.string.wait));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			// m_dialog is assigned only in onBegin, so it may still be null here.
			if (m_dialog!=null){
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				// Local cleanup runs only for an OK result, so a FAILED delete leaves friend
				// groups, the cache and recent contacts untouched.
				GlobalVariable.getInstance().getFriendGroups().deleteFriend(fid);
				OapUser user = UserCacheManager.getInstance().getUser(fid);
				// The user may be missing from the cache; then only friend groups and recent
				// contacts change.
				if(user!=null){
					// The user record is kept and updated with an empty note instead of being
					// deleted.
					user.setNote("");
					DaoFactory.getInstance().getOapUserDao().updateFriend(user);
				}
				RecentContacts.getInstance().removeRecentContactByFid(fid);
				if(mHandler!=null){
					// what = 100 is sent after all local state has changed, so the receiver
					// already sees the friend removed.
					mHandler.sendEmptyMessage(100);
				}
				ToastUtils.display(context, "删除好友成功");
			}else{
				ToastUtils.display(context, "删除失败");
			}
		}

	};
	
	protected GenericTask mDeleteFriendTask;
	
	protected void doDeleteFriend() {
		// A second confirm while a request is RUNNING does nothing; otherwise a fresh task is
		// built for this run.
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
				OapComFactory.getInstance().getOapFriendGroupcom().friendDel(fid);
			} catch (JSONException e) {
				e.printStackTrace();
				message="-1";
				return TaskResult.FAILED;
			} catch (HttpAuthException e) {
				e.printStackTrace();
				message=e.getStatusCode()+"";
				return TaskResult.OK;
			} catch (HttpException e) {
				e.printStackTrace();
				message=e.getStatusCode()+"";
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
