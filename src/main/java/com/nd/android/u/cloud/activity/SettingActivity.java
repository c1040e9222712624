/*
 * Personal settings page: it shows the user's name, unit, app version and a new-version marker,
 * and sends each row's tap to another screen or action. Most taps also log a Flurry event. Logout
 * clears session state through LoginManager and returns to the login screen. The update check runs
 * through GetNewVersionProgress, which reports back through myHandler to show the marker and
 * broadcast that the check has finished.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.GetNewVersionProgress;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.zxedu.R;

/**
 * 个人模块
 */
public class SettingActivity extends Activity {
	private final String TAG = "SettingActivity";

	private TextView unitnameText;
	private TextView usernameText;
	private TextView newver_tx = null;
	private TextView newver_image = null;
	private TextView logout = null;

	private RelativeLayout logoff_layout = null;
	private RelativeLayout suggestsubitopinion_layout = null;// 建议反馈
	private RelativeLayout helpupdate_layout = null;// 版本更新
	private RelativeLayout aboutsoftware_layout = null;// 关于软件
	private RelativeLayout commonsettings_layout = null;// 通用设置
	private RelativeLayout homepage_layout = null;
	private RelativeLayout changepwd_layout = null;
	private RelativeLayout more_soft_layout = null;
	private RelativeLayout switchidentitie_layout = null;// 切换单位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initComponent, since every view is found by id in it.
		setContentView(R.layout.setting_manager);

		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Also runs after onCreate, so on first display the values are filled twice. On each
		// return to the page the name, unit and version marker are refreshed.
		initComponentValue();
	}

	@Override
	protected void initComponentValue() {

		BindUser user = GlobalVariable.getInstance().getCurrentUser();

		// Without a current user the name and unit views keep whatever text the layout gives them.
		if (user != null) {
			usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
			// The unit text is only replaced when the unit name is non-empty, so an empty value
			// leaves the previous text.
			if (!TextHelper.isEmpty(user.getUnitname())) {
				unitnameText.setText(user.getUnitname());
			}

		}

		/** 设置新版本标识 */
		if (PubFunction.isNewVersion(this)) {
			newver_image.setVisibility(View.VISIBLE);
		} else {
			newver_image.setVisibility(View.GONE);
		}
		
		// Shows the installed version name with a "V" prefix.
		newver_tx.setText("V" + PubFunction.getAppVersionName(this));
	}

	@Override
	protected void initComponent() {
		switchidentitie_layout = (RelativeLayout) findViewById(R.id.switchidentitie_layout);
		suggestsubitopinion_layout = (RelativeLayout) findViewById(R.id.suggestsubitopinion_layout);
		helpupdate_layout = (RelativeLayout) findViewById(R.id.helpupdate_layout);
		aboutsoftware_layout = (RelativeLayout) findViewById(R.id.aboutsoftware_layout);
		commonsettings_layout = (RelativeLayout) findViewById(R.id.commonsettings_layout);
		logoff_layout = (RelativeLayout) findViewById(R.id.logoff_layout);
		homepage_layout = (RelativeLayout) findViewById(R.id.homepage_layout);
		changepwd_layout = (RelativeLayout) findViewById(R.id.changepwd_layout);
		more_soft_layout = (RelativeLayout) findViewById(R.id.more_soft_layout);

		newver_image = (TextView) findViewById(R.id.newver_image);
		usernameText = (TextView) findViewById(R.id.configmanager_tx_myname);
		logout = (TextView) findViewById(R.id.login_out);
		newver_tx = (TextView) findViewById(R.id.newver_tx);

		unitnameText = (TextView) findViewById(R.id.configmanager_tx_unitname);
	}

	@Override
	protected void initEvent() {
		helpupdate_layout.setOnClickListener(myOnclicklistener);
		suggestsubitopinion_layout.setOnClickListener(myOnclicklistener);
		aboutsoftware_layout.setOnClickListener(myOnclicklistener);
		commonsettings_layout.setOnClickListener(myOnclicklistener);
		logoff_layout.setOnClickListener(myOnclicklistener);
		homepage_layout.setOnClickListener(myOnclicklistener);
		changepwd_layout.setOnClickListener(myOnclicklistener);
		more_soft_layout.setOnClickListener(myOnclicklistener);
		switchidentitie_layout.setOnClickListener(myOnclicklistener);
		logout.setOnClickListener(myOnclicklistener);

		findViewById(R.id.app_layout).setOnClickListener(myOnclicklistener);
		findViewById(R.id.unit_layout).setOnClickListener(myOnclicklistener);
	}

	@Override
	public void handler_CMD_Suggest() {
		/** 设置新版本标识 */
		if (PubFunction.isNewVersion(this)) {
			newver_image.setVisibility(View.VISIBLE);
		} else {
			newver_image.setVisibility(View.GONE);
		}
	}

	/** 退出系统的对话框 */
	@Override
	protected void eixtSys()
	{
		AlertDialog dlg = new SysExitDialog(this).create();
		dlg.show();
	}

	/**
	 * 这里是相应按钮的点击事件
	 */
	protected View.OnClickListener myOnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int id = v.getId();
			// One Intent is created per click; only the cases that set a class on it use it, and
			// ids not listed do nothing.
			Intent intent = new Intent();

			switch (id) {
			case R.id.unit_layout:
				intent.setClass(SettingActivity.this, OrgDetailActivity.class);
				startActivity(intent);
				break;
			case R.id.switchidentitie_layout:
				FlurryAgent.onEvent("切换单位");
				intent.setClass(SettingActivity.this,
						IdentityselectActivity.class);
				startActivity(intent);
				break;
			case R.id.suggestsubitopinion_layout:
				FlurryAgent.onEvent("建议反馈");
				goTo(SuggestSubitopinionActivity.class);

				break;
			case R.id.homepage_layout:
				FlurryAgent.onEvent("个人主页");
				PubFunction.toTweetProfileActivity(SettingActivity.this,
						GlobalVariable.getInstance().getUid());
				break;

			case R.id.changepwd_layout:
				FlurryAgent.onEvent("修改密码");
				intent.setClass(SettingActivity.this,
						JoinOrgActivity_modify_psw.class);
				startActivity(intent);

				break;
			case R.id.logoff_layout:
				FlurryAgent.onEvent("注销");
				// When online, the login screen gets "clearmem"=true; when offline, a stop flag
				// halts any login in progress instead.
				if (IMSGlobalVariable.getInstance().isOnline()) {
					intent.putExtra("clearmem", true);
				}else {
					// 停止登陆
					GlobalVariable.getInstance().setLoginStopFlag(true);
				}
				LoginManager.doAfterLogout(SettingActivity.this);
				
				// CLEAR_TOP together with finish() removes this screen and any activities above an
				// existing LoginActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
				
				finish();
				
				break;
			case R.id.commonsettings_layout:
				FlurryAgent.onEvent("通用设置");
				intent.setClass(SettingActivity.this, CommonSettingActivity.class);
				startActivity(intent);

				break;
			case R.id.aboutsoftware_layout:
				FlurryAgent.onEvent("关于软件");
				intent.setClass(SettingActivity.this, HelpUpdateActivity.class);
				startActivity(intent);
				break;
			case R.id.helpupdate_layout:
				FlurryAgent.onEvent("检查更新");
				GetNewVersionProgress upgrade = new GetNewVersionProgress(
						SettingActivity.this, myHandler, R.string.check_version);
				upgrade.Execute();
				break;
			case R.id.app_layout:
				FlurryAgent.onEvent("我的应用");
				goTo(MainAppActivity.class);
				break;
			case R.id.more_soft_layout:
				intent.setClass(SettingActivity.this, RecommendActivity.class);
				startActivity(intent);
				break;
			case R.id.login_out:
				FlurryAgent.onEvent("退出程序");
				eixtSys();
				break;
			}

		}
	};

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled: the marker is shown, the new-version state is saved for
			// later isNewVersion checks, and code 3011 is broadcast as the completion notice.
			// Other results change nothing.
			if (msg.what == 1) {
				newver_image.setVisibility(View.VISIBLE);
				PubFunction.saveNewVersion(SettingActivity.this);
				
				// 通知版本检测完成
				SendBroadcastMsg.getInstance().sendNotifyProcessComplete(3011);
			}
		}
	};
}
