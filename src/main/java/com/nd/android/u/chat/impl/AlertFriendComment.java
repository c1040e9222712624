/*
 * Changes the note on a friend's profile in a background task while a blocking progress dialog is
 * shown. alertName starts the task, which sends the fid and comment to the friend service, and the
 * task listener then finishes the job on the result. On OK it writes the comment into the cached
 * user, saves that user to the cache and the database, and sends message 0 to the handler; any
 * other result shows a failure toast. The dialog field is set by onBegin and dismissed in
 * onPostExecute, so those two calls must pair up.
 */
package com.nd.android.u.chat.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import org.json.JSONException;

public class AlertFriendComment {
	private ProgressDialog m_dialog;
	private Handler handler;
	private Context context;
	private long fid;
	String comment;
	
	public AlertFriendComment(Context context, long fid, String comment, Handler handler) {
		this.fid = fid;
		this.handler = handler;
		this.context = context;
		this.comment = comment;
	}
	private GenericTask mAlterNameTask;
	protected TaskListener mAlterNameTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			// Fires before the background call, so the dialog is already up by the time the
			// request runs.
			onBegin("修改备注", "修改备注中，请稍候..");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				OapUser user = UserCacheManager.getInstance().getUser(fid);
				// If the friend is not in the user cache, nothing is stored locally and the
				// handler gets no message, even though the server call succeeded.
				if (user == null) {
					return;
				}
				user.setNote(comment);
				UserCacheManager.getInstance().putCache(fid, user);
				DaoFactory.getInstance().getOapUserDao()
						.insertUser(user);
				if (handler != null) {
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			} else {
				ToastUtils.display(context, "修改失败");
			}
			if (mAlterNameTask != null
					&& mAlterNameTask.getStatus() == AsyncTask.Status.RUNNING) {
				mAlterNameTask.cancel(true);
			}
		}
	};
	
	public void alertName() {
		// Skips the call while a previous task is still running, so repeated taps send only one
		// request.
		if (mAlterNameTask == null
				|| mAlterNameTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAlterNameTask = new AlterNameTask();
			mAlterNameTask.setListener(mAlterNameTaskListener);
			TaskParams params = new TaskParams();
			mAlterNameTask.execute(params);
		}
	}
	
	protected void onBegin(String title, String msg) {
		// The dialog is indeterminate, and the reference is kept so that onPostExecute can dismiss
		// it.
		m_dialog = ProgressDialog.show(context,
				title,
				msg, true);
	}


	/**
	 * 修改备注
	 */
	private class AlterNameTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				OapComFactory.getInstance().getOapFriendGroupcom()
						.friendmodi(fid, -1, comment);
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				message = e.getStatusCode() + "";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
}
