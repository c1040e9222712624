/*
 * Checks the three password fields on the UI thread and only then starts ChangePwdTask. The task
 * calls UapUserPro in the background behind a progress dialog showing R.string.wait. On success it
 * shows a toast and closes the screen. On ComException it records a message in mErrorMsg and
 * returns the exception's code instead of 0.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.business.UapUserPro;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.communication.uapCom;
import com.nd.rj.common.util.ProgressTask;

/**
 * 修改密码: the old password, the new one twice; "save" changes it on the sign-in server
 * (UapUserPro) and closes the screen.
 */
public class JoinOrgActivity_modify_psw extends HeaderActivity {
	private EditText etOld;
	private EditText etNew;
	private EditText etConfirm;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(R.layout.activity_join_org_modify);
		initComponent();
		setActivityTitle("修改密码");
		rightBtn.setText("保存");
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		etOld = (EditText) findViewById(R.id.modify_psw_old);
		etNew = (EditText) findViewById(R.id.modify_psw_new);
		etConfirm = (EditText) findViewById(R.id.modify_psw_confirm);
	}

	@Override
	protected void rightBtnHandle() {
		String oldpwd = etOld.getText().toString();
		String newpwd = etNew.getText().toString();
		String cfmpwd = etConfirm.getText().toString();
		// Checks run in order and the first failure toasts and stops: an empty old or new
		// password, then a new password that Utils.CkeckPass rejects, then a confirmation that
		// differs. An empty confirmation is caught by the last check, not the first.
		if (oldpwd.length() == 0 || newpwd.length() == 0) {
			ToastUtils.display(this, R.string.regist_input_password_null);
		} else if (!Utils.CkeckPass(newpwd)) {
			ToastUtils.display(this, R.string.regist_input_password_err);
		} else if (!newpwd.equals(cfmpwd)) {
			ToastUtils.display(this, R.string.joinorg_err_different);
		} else {
			// The confirmation is sent as well, so the server receives all three values.
			new ChangePwdTask(this, oldpwd, newpwd, cfmpwd).execute();
		}
	}

	private class ChangePwdTask extends ProgressTask {
		private final String oldpwd, newpwd, cfmpwd;

		ChangePwdTask(Context context, String oldpwd, String newpwd, String cfmpwd) {
			super(context, R.string.wait);
			this.oldpwd = oldpwd;
			this.newpwd = newpwd;
			this.cfmpwd = cfmpwd;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// 0 is the success result; a failure returns the exception's code below.
				UapUserPro.getInstance(mContext).changeUserPwd(oldpwd, newpwd, cfmpwd);
				return 0;
			} catch (ComException e) {
				// The server's status says what went wrong when its answer has no message.
				mErrorMsg.append(e.getErrorMsg().length() > 0 ? e.getErrorMsg() : uapCom.getChangePwdErrorMsg(e.getCode()));
				return e.getCode();
			}
		}

		@Override
		protected void doSuccess() {
			ToastUtils.display(mContext, "密码修改成功");
			// finish() is the enclosing activity's, so a successful change also closes the screen.
			finish();
		}
	}
}
