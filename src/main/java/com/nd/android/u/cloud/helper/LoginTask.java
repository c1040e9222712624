/*
 * Runs a login for one user as a ProgressTask. doInBackground calls LoginManager.onLoginProcess
 * and, if that succeeds, WeiBoModuler.loginSid, which is handed msFirstLogin. doSuccess then
 * passes the user and that builder to LoginManager.LoginSuccessToNext, then calls the optional
 * callback.
 */
package com.nd.android.u.cloud.helper;

import android.content.Context;

import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.R;

public class LoginTask extends ProgressTask {
	public static interface TaskCallback {
		void doAfterSuccess();
	}
	
	private UserInfo mUser;
	private StringBuilder msFirstLogin;
	private TaskCallback mCallback;
	public LoginTask(final Context context, final int waitmessage, final UserInfo user, final TaskCallback task) {
		super(context, waitmessage);
		msFirstLogin = new StringBuilder();
		mUser = user;
		mCallback = task;
	}
	
	@Override
	protected void doSuccess() {		
		LoginManager.LoginSuccessToNext(mContext, mUser, msFirstLogin);
		if (mCallback != null){
			mCallback.doAfterSuccess();
		}
	}

	@Override
	protected Integer doInBackground(Void... paramArrayOfParams) {
		// Clears any text left from an earlier attempt, so only this run's error message remains.
		mErrorMsg.delete(0, mErrorMsg.length());
		
		int ireturn = 0;
	
		// 进行登录的过程
		boolean b = LoginManager.onLoginProcess(mUser);
		
		if (b == true) {
			WeiBoModuler.loginSid(msFirstLogin);
			
		}else{
			// A nonzero return marks the attempt as failed and names the error string to show.
			ireturn = R.string.nd_login_process_error;
		}
		
		return ireturn;
	}


}
