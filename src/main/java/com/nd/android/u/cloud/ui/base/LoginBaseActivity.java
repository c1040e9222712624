package com.nd.android.u.cloud.ui.base;

import android.os.Bundle;
import android.widget.EditText;

import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;

/**
 * Base of the sign-in screen: the account fields, and the sign-in library's callbacks that load
 * the signed-in user (LoginManager.onLoginProcess) and go on to the next screen. Started with
 * the extra "clearmem", it first drops the previous user's data held in memory.
 */
public class LoginBaseActivity extends Activity {
	protected EditText etAccount;
	protected EditText etPassword;
	/** "1" after a first sign-in (set by WeiBoModuler.loginSid). */
	protected StringBuilder msFirstLogin = new StringBuilder();

	protected NdMiscCallbackListener.IProcessListener myprocesslistener = new NdMiscCallbackListener.IProcessListener() {
		@Override
		public void onFinishLoginProcess(UserInfo userInfo) {
			if (userInfo != null) {
				LoginManager.LoginSuccessToNext(LoginBaseActivity.this, userInfo, msFirstLogin);
			}
		}

		@Override
		public void onBeforeFinishLoginProcess(UserInfo userInfo) {
		}
	};

	protected NdMiscCallbackListener.ILoginProcessListener myloginprocesslistener = new NdMiscCallbackListener.ILoginProcessListener() {
		@Override
		public boolean onLoginProcess(UserInfo userInfo) {
			return LoginManager.onLoginProcess(userInfo);
		}

		@Override
		public void onDeleteUser(UserInfo userInfo) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getBooleanExtra("clearmem", false)) {
			clearSysResource();
		}
		super.onCreate(savedInstanceState);
	}

	/** Drops the signed-in user's data held in memory. */
	protected void clearSysResource() {
		GlobalVariable.getInstance().clear();
	}
}
