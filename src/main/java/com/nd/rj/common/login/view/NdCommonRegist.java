/*
 * A sign-up form built in code rather than from a layout, with account, nickname, password and
 * SMS-code fields and two buttons. Each button runs its server call in a ProgressTask: the work
 * runs off the UI thread, and failures are shown by ProgressTask's doFail. The app id and login
 * type read once from the extras are shared by both calls. The whole incoming extras bundle is
 * kept so that every way back to NdLogin, after success or on the back key, carries the same
 * parameters it was opened with.
 */
package com.nd.rj.common.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nd.rj.common.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;

/**
 * 用户注册界面，由NdLogin带参数打开。有验证码时以短信验证码注册手机号（LoginPro.regPhone），
 * 否则注册用户名（LoginPro.userRegist）。成功后把新账号放在"USER"中（手机号另带REGIST_MOBILE）
 * 返回NdLogin；按返回键则原样回到NdLogin
 */
public class NdCommonRegist extends Activity {
	private EditText etAccount;
	private EditText etNickName;
	private EditText etPassword;
	private EditText etCheckCode;
	private Bundle mPostedData;
	private int mAppId;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras an empty Bundle is used, so the getInt calls below yield 0 and toLogin
		// still has a bundle to copy.
		mPostedData = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		mAppId = mPostedData.getInt(NdLoginConst.APPID);
		mType = mPostedData.getInt(NdLoginConst.LOGIN_TYPE);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		etAccount = field(form, "帐号（用户名或手机号）", InputType.TYPE_CLASS_TEXT);
		etNickName = field(form, "昵称", InputType.TYPE_CLASS_TEXT);
		etPassword = field(form, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etCheckCode = field(form, "短信验证码（手机号注册）", InputType.TYPE_CLASS_NUMBER);
		button(form, "获取验证码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSendCode();
			}
		});
		button(form, "注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegist();
			}
		});
		setContentView(form);
	}

	private EditText field(LinearLayout form, String hint, int inputType) {
		EditText et = new EditText(this);
		et.setHint(hint);
		et.setInputType(inputType);
		form.addView(et);
		return et;
	}

	private void button(LinearLayout form, String text, View.OnClickListener listener) {
		Button btn = new Button(this);
		btn.setText(text);
		btn.setOnClickListener(listener);
		form.addView(btn);
	}

	/**
	 * The account field doubles as the phone number; only emptiness is checked here, and any other
	 * rejection comes back from sendCode through mErrorMsg or the returned string id.
	 */
	private void doSendCode() {
		final String phone = etAccount.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			NdLoginComFun.ShowToast(this, R.string.nd_empty_account);
			return;
		}
		new ProgressTask(this, R.string.nd_send_code_registing) {
			@Override
			protected Integer doInBackground(Void... params) {
				return LoginPro.getInstance(mContext).sendCode(mAppId, phone, NdLoginConst.MOBILE_TYPE, mErrorMsg);
			}

			@Override
			protected void doSuccess() {
				NdLoginComFun.ShowToast(mContext, R.string.nd_send_success);
			}
		}.execute();
	}

	private void doRegist() {
		final UserInfo user = new UserInfo();
		user.setUserName(etAccount.getText().toString().trim());
		user.setUserNickName(etNickName.getText().toString().trim());
		final String password = etPassword.getText().toString().trim();
		final String code = etCheckCode.getText().toString().trim();
		// The nickname may be empty; only account and password are required, and both cases share
		// the empty-account message.
		if (TextUtils.isEmpty(user.getUserName()) || TextUtils.isEmpty(password)) {
			NdLoginComFun.ShowToast(this, R.string.nd_empty_account);
			return;
		}
		// Any text in the code field, even a wrong one, selects phone registration; leaving it
		// empty selects user-name registration.
		final boolean byPhone = !TextUtils.isEmpty(code);
		// The phone path stores the password as typed, while the user-name path stores the RSA hex
		// of it; both then also get the MD5 of the plain password.
		if (byPhone) {
			user.setUserPass(password);
		} else {
			user.setUserPass(NdLoginComFun.RSAEncrypt(password, NdLoginConst.MODULUS, NdLoginConst.PUBEXP));
		}
		user.setUserPassMd5(NdLoginComFun.Md5Digest(password));
		new ProgressTask(this, R.string.nd_regist_registing) {
			@Override
			protected Integer doInBackground(Void... params) {
				LoginPro pro = LoginPro.getInstance(mContext);
				// Both calls fill mErrorMsg with the server's text, which doFail prefers over the
				// returned string id.
				return byPhone ? pro.regPhone(mType, mAppId, user, code, mErrorMsg)
						: pro.userRegist(mType, mAppId, user, mErrorMsg);
			}

			@Override
			protected void doSuccess() {
				// A non-empty mErrorMsg after success still holds server text, so it is shown
				// before leaving.
				if (mErrorMsg.length() > 0)
					Toast.makeText(mContext, mErrorMsg, Toast.LENGTH_SHORT).show();
				// NdLogin receives the original extras plus the new UserInfo, and the
				// REGIST_MOBILE marker only for phone sign-ups.
				Intent intent = toLogin();
				intent.putExtra(NdLoginConst.USER, user);
				if (byPhone)
					intent.putExtra("REGIST_MOBILE", NdLoginConst.REGIST_MOBILE);
				startActivity(intent);
				// Finishing removes the form, so back from NdLogin does not return to it.
				finish();
			}
		}.execute();
	}

	private Intent toLogin() {
		Intent intent = new Intent(this, NdLogin.class);
		intent.putExtras(mPostedData);
		return intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts NdLogin again with the same extras instead of simply closing, so the
		// caller's parameters are not lost.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(toLogin());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
