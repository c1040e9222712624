/*
 * Runs the login screen. It reads the launch extras (app id, login type, preset user, switch
 * flags) and fills the account and password fields. On login it encrypts the typed password and
 * runs LoginPro.userLogin in a ProgressLogin task. mPassword holds a remembered account's stored
 * password; text watchers clear it as soon as either field is edited. doLogin keeps the stored
 * encrypted password only while mPassword is non-null. NdMiscCallbackListener is told about the
 * user before and after a successful finish, and is told with null when the user backs out. A
 * drop-down popup picks a stored account and re-runs setAccountData.
 */
package com.nd.rj.common.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.rj.common.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ComfunHelp;
import com.nd.rj.common.util.ProgressTask;

/**
 * 用户登录界面
 */

public class NdLogin extends Activity {
	private int mAppId = 0;
	private Button login;
	private Button regist;
	private EditText etAccount;
	private EditText etPassword;
	private TextView tvTitle;
	private TextView textView11;
	private TextView tvForgetPassword;
	private CheckBox cbSavePassword;
	private ImageButton btnDropDown;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout11;
	private LinearLayout rightLayout;
	/**
	 * The account being logged in; it may be replaced by a stored user in doLogin or by a popup
	 * selection.
	 */
	private UserInfo mUser = null;
	/**
	 * Non-null only while the password field still shows a remembered account's saved password
	 * unchanged.
	 */
	private String mPassword = null;
	private boolean mLocalSwitchUser = false;
	private NdUserPopup mUserPopup = null;
	private int mType;
	private Bundle mPostedData;

	/**
	 * Strips a trailing space as it is typed and shows a toast; for example, typing "abc " leaves
	 * "abc". Only the last character is checked, so a space inside pasted text stays. The deletion
	 * fires the watchers again, but the new last character is no longer a space.
	 */
	private TextWatcher onTextChange = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				int pos = s.length() - 1;
				if (s.charAt(pos) == ' ') {
					s.delete(pos, pos + 1);
					Toast.makeText(NdLogin.this, getString(R.string.nd_no_blank_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private View.OnClickListener onLoginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NdLogin.this.hindSoftInput();
			doLogin();
		}
	};

	private View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doBack();
		}
	};

	private View.OnClickListener onForgetPwdClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doForgetPassword();
		}
	};

	private View.OnClickListener onRegistClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doRegist();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nd_login);
		iniView();
	}

	/**
	 * The views must be bound and the listeners attached before the extras are applied below,
	 * because setAccountData writes into these fields.
	 */
	private void iniView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.nd_user_login);
		textView11 = (TextView) findViewById(R.id.textView11);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout11 = (LinearLayout)findViewById(R.id.linearLayout11);
		rightLayout = (LinearLayout)findViewById(R.id.rightLayout);
		rightLayout.setVisibility(View.GONE); // 隐藏右侧按钮
		cbSavePassword = (CheckBox) findViewById(R.id.cbSavePassword);
		login = (Button) findViewById(R.id.login);
		regist = (Button) findViewById(R.id.regist);
		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
		tvForgetPassword.setTextColor(Color.BLUE);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(onTextChange);
		btnDropDown = (ImageButton) findViewById(R.id.btn_drop_down);

		login.setOnClickListener(onLoginClick);
		regist.setOnClickListener(onRegistClick);
		tvForgetPassword.setOnClickListener(onForgetPwdClick);
		btnDropDown.setOnClickListener(onDropDown);
		findViewById(R.id.tvBack).setOnClickListener(onBackClick);

		// Without extras, mAppId and mType stay 0 and mUser stays null, so doLogin later creates a
		// blank user.
		mPostedData = getIntent().getExtras();
		if (mPostedData != null) {
			mAppId = mPostedData.getInt("APPID");
			mType = mPostedData.getInt("LOGIN_TYPE");
			mUser = (UserInfo) mPostedData.getSerializable("USER");
			// Phone mode reads mUser at once, so it expects the USER extra to be present. It shows
			// the alternate layout, hides the save checkbox and the register button, and names the
			// account in textView11.
			if(getIntent().getIntExtra("REGIST_MOBILE", 0) == 101){ //手机号注册
				etAccount.setText(mUser.getUserName());
				linearLayout11.setVisibility(View.VISIBLE);
				linearLayout1.setVisibility(View.GONE);
				cbSavePassword.setVisibility(View.GONE);
				etPassword.setText(null);
				regist.setVisibility(View.GONE);
				textView11.setText(String.format(getString(R.string.nd_account2), mUser.getUserName()));
			}
			// setAccountData runs before LOCAL_SWITCH_USER is read, so mLocalSwitchUser is still
			// false in this first call and the preset user is not pushed back into LoginPro.
			if (mUser != null) {
				setAccountData(mUser);
				boolean canSwitchUser = mPostedData.getBoolean("CAN_SWITCH_USER");
				// A locked account cannot be edited, and its drop-down button and field icons are
				// removed.
				if (!canSwitchUser) {
					NdLoginComFun.SetEditTextEditable(etAccount, false);
					btnDropDown.setVisibility(View.GONE);
					etAccount.setCompoundDrawables(null, null, null, null);
				} else
					mLocalSwitchUser = mPostedData.getBoolean("LOCAL_SWITCH_USER");
			}
		}
	}

	/**
	 * Nothing is sent unless the network is available; the actual request runs in ProgressLogin.
	 */
	private void doLogin() {
		if (ComfunHelp.isNetworkAvailable(this)){
			if (mUser == null) {
				mUser = new UserInfo();
			}
			String account = etAccount.getText().toString().trim();
			// If the typed account differs from mUser, a stored user with that name replaces it,
			// with the stored password and ids. Otherwise the same object is renamed and its OAP
			// ids are reset to 0. For example, changing "a" to an unknown "b" keeps the old UAP
			// uid.
			if (!account.equals(mUser.getUserName())) {
				UserInfo u = LoginPro.getInstance(this).getUserByUserName(account);
				if (u != null) 
					mUser = u;
				else {
					mUser.setUserName(account);
					mUser.setOapUid(0);
					mUser.setOapUnitId(0);
				}
			}
			String password = etPassword.getText().toString().trim();
			if (TextUtils.isEmpty(mUser.getUserName()) || TextUtils.isEmpty(password))
				NdLoginComFun.ShowToast(this, R.string.nd_empty_account);
			else {
				// A null mPassword means the password was typed, so both the RSA cipher text and
				// the MD5 digest are recomputed. Otherwise the stored encrypted password already
				// in mUser is sent.
				if (mPassword == null) {
					// 用RSA公钥（模数、指数）加密密码
					mUser.setUserPass(NdLoginComFun.RSAEncrypt(password,
							"ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9",
							"10001"));
					mUser.setUserPassMd5(NdLoginComFun.Md5Digest(password));
				}
				mUser.setIsSaveAccount(cbSavePassword.isChecked());
				// The save flag comes from the checkbox at the moment of login.
				new ProgressLogin(this, R.string.nd_login_logining).execute();
			}
		}else {
			Toast.makeText(this, "请连接网络后再尝试！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the recovery web page in NdOpenUrl, choosing the phone or email variant from the same
	 * REGIST_MOBILE flag used in iniView.
	 */
	private void doForgetPassword() {
		Intent intentToOpenUrl = new Intent(this, NdOpenUrl.class);
		Bundle extra = new Bundle();
		if(getIntent().getIntExtra("REGIST_MOBILE", 0) == 101){ //手机号注册
			extra.putString("WEB", "https://reg.uap.vendor.example/uaplogin/forget/phone?appid=YOUR_APP_ID&returnurl=http://todo.vendor.example/");
		}else{
			extra.putString("WEB", "https://reg.uap.vendor.example/uaplogin/forget/email?appid=YOUR_APP_ID&returnurl=http://todo.vendor.example/");
		}
		intentToOpenUrl.putExtras(extra);
		startActivity(intentToOpenUrl);
	}

	/**
	 * Passes the same launch extras on so that the register screen sees the app id and login type,
	 * then closes this screen.
	 */
	private void doRegist() {
		Intent intentToRegist = new Intent(this, NdCommonRegist.class);
		if (mPostedData != null)
			intentToRegist.putExtras(mPostedData);
		startActivity(intentToRegist);
		this.finish();
	}

	private void setAccountData(UserInfo nowAccount) {
		String userName = nowAccount.getUserName();
		int registMobile = getIntent().getIntExtra("REGIST_MOBILE", 0);
		// The text is set before this call adds its own watcher. Watchers added by earlier calls
		// still fire here and clear the password, which the steps below then refill.
		etAccount.setText(userName);
		etAccount.addTextChangedListener(watcherUsernameChange);
		// A saved account gets a seven-character mask so the empty-password check passes. In phone
		// mode the field is cleared only when no password is stored.
		if (nowAccount.getIsSaveAccount()) {
			if (!TextUtils.isEmpty(userName)){
				if(registMobile == 101){
					if(TextUtils.isEmpty(nowAccount.getUserPass())){
						etPassword.setText(null);
					}
				}else{
					etPassword.setText("*******");
				}
			}
			// Assigned after the setText calls, because the password watcher those calls may fire
			// would reset it to null.
			mPassword = nowAccount.getUserPass();
			etPassword.addTextChangedListener(watcherPasswordChange);
		}else{
			mPassword = null;
		}

		cbSavePassword.setChecked(nowAccount.getIsSaveAccount());
		// On a local switch, the chosen account is also made the current user in LoginPro.
		if (mLocalSwitchUser) {
			LoginPro.getInstance(this).setUserInfo(nowAccount);
		}
	}

	/**
	 * Any edit of the password field discards the saved password, so doLogin encrypts the typed
	 * text instead.
	 */
	private TextWatcher watcherPasswordChange = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			mPassword = null;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	/**
	 * Changing the account empties the password field as well; that setText also fires the
	 * password watcher if one is attached.
	 */
	private TextWatcher watcherUsernameChange = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			mPassword = null;
			etPassword.setText(null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Applies a USERNAME/PASSWORD pair returned by another screen. The account is set first,
	 * because its watcher clears the password field, and the password is filled in afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Bundle extra = data.getExtras();
				if (extra != null) {
					String username = extra.getString("USERNAME");
					String password = extra.getString("PASSWORD");
					if(TextUtils.isEmpty(username) ){
						NdLoginComFun.ShowToast(this, R.string.nd_empty_username_password);
					}else{
						etAccount.setText(username);
						etPassword.setText(password);
						cbSavePassword.setChecked(true);
					}
				} else {
					NdLoginComFun.ShowToast(this, R.string.nd_empty_username_password);
				}
			} else {
				NdLoginComFun.ShowToast(this, R.string.nd_empty_username_password);
			}
		}
	}

	/**
	 * Closes the screen and reports the end of the login flow with no user.
	 */
	private void doBack() {
		finish();
		NdMiscCallbackListener.onFinishLoginProcess(null);
	}

	/**
	 * Back is consumed here so that it always goes through doBack and its callback.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			res = true;
		} else
			res = super.onKeyDown(keyCode, event);
		return res;
	}
	
	/**
	 * The popup is created once, anchored to linearLayout1, and reused. Choosing null clears mUser
	 * and both fields.
	 */
	private View.OnClickListener onDropDown = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mUserPopup == null) {
				mUserPopup = new NdUserPopup(linearLayout1, new NdUserPopup.IUserOper() {
					@Override
					public void onSelectUser(UserInfo user) {
						if (user != null) {
							mUser = user;
							setAccountData(mUser);
						} else {
							mUser = null;
							etAccount.setText(null);
							etPassword.setText(null);
						}
					}
				});
			}
			mUserPopup.show(0);
		}	
	};
	
	/**
	 * Measured sizes exist only after layout, so the drop-down button is matched here to the
	 * account field's height and to the width of the field's right-hand drawable (index 2).
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (btnDropDown.getVisibility() == View.VISIBLE) {
			// 调整下拉按钮的高度与账号编辑框一致
			int ffHeight = etAccount.getMeasuredHeight(); // 获取账号编辑框的高度
			ViewGroup.LayoutParams layoutParams = btnDropDown.getLayoutParams();
			Drawable[] d = etAccount.getCompoundDrawables();
			layoutParams.height = ffHeight;
			if (d[2] != null)
				layoutParams.width = d[2].getIntrinsicWidth();
			btnDropDown.setLayoutParams(layoutParams);
		}
	}

	/**
	 * userLogin returns 0 on success; any other value is a string resource id for the error.
	 */
	private class ProgressLogin extends ProgressTask {
		public ProgressLogin(Context context, int hintId) {
			super(context, hintId);
		}
		
		@Override
		protected void doSuccess() {
			NdMiscCallbackListener.onBeforeFinishLoginProcess(mUser);
			NdLogin.this.finish();
			NdMiscCallbackListener.onFinishLoginProcess(mUser);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int res = LoginPro.getInstance(NdLogin.this).userLogin(mType, mAppId, mUser, mErrorMsg);
			if (res == 0) {
				// The listener can still reject a successful server login, which turns the result
				// into nd_login_process_error.
				boolean accept = NdMiscCallbackListener.onLoginProcess(mUser);
				if (!accept)
					res = R.string.nd_login_process_error;
			}
			return res;
		}
	}
	
	/**
	 * Every exit path, including doBack and doSuccess, hides the keyboard first.
	 */
	@Override
	public void finish() {
		hindSoftInput();
		super.finish();
	}
	
	/**
	 * getCurrentFocus can return null; the exception this causes is swallowed, so with no focused
	 * view nothing happens.
	 */
	protected void hindSoftInput() {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
		} catch (Exception ex) {
		}
	}
}
