/*
 * Collects a verification code, nickname and password for the phone number that Regist_input
 * passes in the "phone" extra, and registers that phone as an account. The number is kept in
 * mPostPhone, which is read from the saved-instance bundle first so that it survives recreation.
 * onClick validates the fields on the UI thread and only then starts CheckRegist, which registers
 * and logs in off the UI thread. Its doSuccess hands the phone and the built UserInfo to
 * Regist_finish.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;

public class Regist_check extends Activity implements View.OnClickListener {
	
	private TextView tvSendCheckCode;
	private EditText etInputCheckCode;
	private EditText etInputName;
	private EditText etInputPassword;
	private String mPostPhone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_check);
		
		// A saved bundle takes priority over the intent extra; onSaveInstanceState writes the same
		// "phone" key back.
		if(savedInstanceState != null)
		{
			mPostPhone = savedInstanceState.getString("phone");
		}
		else
		{
			mPostPhone = getIntent().getStringExtra("phone");
		}
		
		etInputCheckCode = (EditText) findViewById(R.id.etInputCheckCode);
		etInputName = (EditText) findViewById(R.id.etInputName);
		etInputPassword = (EditText) findViewById(R.id.etInputPassword);
		tvSendCheckCode = (TextView) findViewById(R.id.tvSendCheckCode);

		findViewById(R.id.header_left_view).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);

		((TextView) findViewById(R.id.header_title)).setText(R.string.regist_second);

		// The trailing space separates the label from the number, and send.length() marks where
		// the coloured span starts; e.g. a 13-character label and an 11-digit phone colour offsets
		// 13 to 24.
		String send = getString(R.string.regist_check_code_send_to) + " ";
		String send_to = send + mPostPhone;

		SpannableStringBuilder builder = new SpannableStringBuilder(send_to);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zx_blue)), 
				send.length(), send_to.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvSendCheckCode.setText(builder);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	    super.onSaveInstanceState(outState);
	    outState.putString("phone", mPostPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_view:
			finish();
			break;
		case R.id.next:
			// The fields are checked in the order code, name, password, then password format. The
			// first failure shows its toast and returns, so no request is sent.
			String checkcode = etInputCheckCode.getText().toString().trim();
			if(TextUtils.isEmpty(checkcode))
			{
				ToastUtils.display(this, R.string.regist_input_checkcode_null);
				return;
			}
			String name = etInputName.getText().toString().trim();
			if(TextUtils.isEmpty(name))
			{
				ToastUtils.display(this, R.string.regist_input_name_null);
				return;
			}
			String password = etInputPassword.getText().toString().trim();
			if(TextUtils.isEmpty(password))
			{
				ToastUtils.display(this, R.string.regist_input_password_null);
				return;
			}
			if(!Utils.CkeckPass(password))
			{
				ToastUtils.display(this, R.string.regist_input_password_err);
				return;
			}
			new CheckRegist(this,R.string.wait,password, checkcode, name).execute();//验证
			break;

		default:
			break;
		}
	}
	
	private class CheckRegist extends ProgressTask {
		
		private String mCheckcode;
		private UserInfo mUser;
		
		/**
		 * The phone number becomes the user name and the typed name becomes the nickname; the
		 * check code is kept separately and passed to regPhone on its own.
		 */
		public CheckRegist(Context context, int resId,String password, String checkcode, String name) {
			super(context, resId);
			mCheckcode = checkcode;
			mUser = new UserInfo();
			mUser.setUserName(mPostPhone);
			mUser.setUserPass(password);
			mUser.setUserNickName(name);
		}
		
		@Override
		protected void doSuccess() {
			Intent intent = new Intent(Regist_check.this, Regist_finish.class);
			intent.putExtra("phone", mPostPhone);
			intent.putExtra("postuser", mUser);
			startActivity(intent);
			StackManager.closeActivitys();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// regPhone's return code is the task result. Only when it is 0 does the login step
			// run, and a failed login replaces the 0 with a string resource id, so the result is
			// no longer 0.
			int ireturn = LoginPro.getInstance(mContext).regPhone(1, Configuration.MYAPPID, mUser, mCheckcode, mErrorMsg);
			if(ireturn == 0) {
				 boolean b = LoginManager.onLoginProcess(mUser);
                if (!b) {
                	ireturn = com.nd.weibo.R.string.nd_login_process_error;
                }
			}
			return ireturn;
		}
		
	}
}
