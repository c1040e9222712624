/*
 * Checks in the background whether the server lists a newer version of this app than the installed
 * one, and sends message 1 to the caller's Handler if it does. checkUpdate starts a
 * CheckUpdateTask only when the network is up and no earlier task is running. The task stores the
 * installed PackageInfo in pinfo and the server version in versonCode, and the listener compares
 * the two once the task finishes.
 */
package com.nd.android.u.cloud.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

/**
 * 检查客户端最新版本号工具类</br>
 * 
 */
public class CheckForUpdateUtils {
	private static final String TAG = "CheckForUpdateUtils";
	/**
	 * Server-side version code, written by getVerInfo on the background thread and read in
	 * onPostExecute.
	 */
	private int versonCode;
	private GenericTask mcheckUpdateTask;
	private PackageInfo pinfo;
	private Handler handler;
	
	public CheckForUpdateUtils(Handler handler){
		this.handler = handler;
	}

	/**
	 * Does nothing while offline or while a check is still running, so repeated calls do not start
	 * parallel requests.
	 */
	public void checkUpdate() {
		if (CommUtil.JudgeNetWorkStatus()
				&& (mcheckUpdateTask == null || mcheckUpdateTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mcheckUpdateTask = new CheckUpdateTask();
			mcheckUpdateTask.setListener(mUpdateCheckTaskListener);
			TaskParams params = new TaskParams();
			mcheckUpdateTask.execute(params);
		}
	}

	private class CheckUpdateTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// If the package cannot be found, the task ends as FAILED and the handler gets no
				// message.
				pinfo = OapApplication.getContext().getPackageManager().getPackageInfo(
						GlobalVariable.getInstance().getPackagename(), 16384);
			} catch (PackageManager.NameNotFoundException e) {
				return TaskResult.FAILED;
			}
			// getVerInfo returns 0 only when the server call succeeded.
			int ireturn = getVerInfo();
			if (ireturn != 0) {
				return TaskResult.FAILED;
			} else
				return TaskResult.OK;
		}
	}
	
	private TaskListener mUpdateCheckTaskListener = new  TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK){					
				if (null != pinfo) {
					// The message is sent only when the installed code is strictly lower; equal
					// codes, higher codes and any failure send nothing.
					if (pinfo.versionCode < versonCode) {
						handler.sendEmptyMessage(1);
					}
				}
			}
			if (mcheckUpdateTask != null
					&& mcheckUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
				mcheckUpdateTask.cancel(true);
			}
		}
	};
	/**
	 * Starts with the connect_server_error resource id as its failure code; an HttpException
	 * leaves that value in place.
	 */
	private int getVerInfo() {
		int ireturn = R.string.connect_server_error;
		try {
			OapApp oapapp = OapRequestProcessImpl.getInstance().getAppByAppid(Configuration.MYAPPID,Configuration.MYPRODUCT);
			versonCode = oapapp.getVer(); 
			Log.v(TAG, "versonCode:"+versonCode);
			ireturn = 0;
		} catch (HttpException e) {			
		}	
		return ireturn;	
	}
}
