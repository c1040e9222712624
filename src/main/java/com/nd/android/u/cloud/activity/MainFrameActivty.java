package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.business.service.SynObtainService;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.CheckForUpdateUtils;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.weibo.ui.TweetListActivity;

/**
 * Tab host: the chosen tab's activity runs under the local activity manager, and its decor view is
 * the single child of container.
 */
public class MainFrameActivty extends BaseReceiverFragmentActivity {

	public static final int CHATTAB = 0;
	
	public static final int CONTACTSTAB = 1;

	public static final int FRIENDCIRCLETAB = 2;
	
	public static final int APPCENTER = 3;
	
	public static final int SETTAB = 4;
	
	protected static final String TAG = "MainFrameActivty";

	protected static final int bottom_text_size = 15;

	protected static final int press_color = Color.rgb(58, 158, 223);

	protected static final int normal_color = Color.rgb(187, 187, 187);

	private LinearLayout bottomLayout;

	protected LinearLayout container;

	protected ImageView chatImg;

	protected ImageView contactsImg;

	protected ImageView friendscircleImg;

	protected ImageView wallImg;// 应用
    
	protected ImageView setImg;

	protected ImageView setNewImg;

	protected LinearLayout friendscircleLayout;

	protected LinearLayout setLayout;
	
	protected LinearLayout wallLayout;

	protected LinearLayout chatLayout;
	
	protected LinearLayout contactsLayout;

	protected TextView friendcircleText;

	protected TextView chatText;
	
	protected TextView contactsText;

	protected TextView wallText;

	protected TextView setText;

	protected TextView countMsgText;

	/**
	 * Always overwritten in onCreate before the first switchActivity.
	 */
	protected int currentTab = FRIENDCIRCLETAB; //默认显示朋友圈

	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	private static final String CURRENTTAB = "xyConfig";

	protected long preTime = 0;

	protected int defaultTab = CHATTAB; //没有保存的记录时默认显示聊天
	private boolean mFriendCycleTabNeddRefresh = false;

	/**
	 * Double-back state: backCount is 1 after a first press, and currentTime is when it happened.
	 */
	int backCount = 0;

	long currentTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
		initComponent();
		initEvent();
		
		// Priority: first login wins over an "id" extra, which wins over the saved tab.
		// isFirstLobin clears its own flag, so it is called once here.
		Bundle bundle = this.getIntent().getExtras();
		//判断是否为第一次安装程序
		if(isFirstLobin())
			currentTab = FRIENDCIRCLETAB;
		else if (bundle != null && bundle.containsKey("id")) 
			currentTab = bundle.getInt("id");
		else {
			SharedPreferences settings = getSharedPreferences(CURRENTTAB, MODE_PRIVATE); 
			currentTab = settings.getInt(CURRENTTAB , defaultTab);	
		}		
		switchActivity(currentTab);
		showNewSugguestMsg();
		checkForUpadte();
	}

	/**
	 * 第一次安装处理期间
	 * */
	public boolean isFirstLobin() {
		  // No sysconfiguration means false. Otherwise key "<oapUid>-Login" defaults to true and
		  // is written false, so only the first call per uid returns true (uid 100 gives key
		  // "100-Login").
		  boolean bCurLogin;
		  if(GlobalVariable.getInstance().getSysconfiguration() == null) 
			  return false;
		  else {
			  bCurLogin = PreferenceManager.getDefaultSharedPreferences(this)
							.getBoolean(GlobalVariable.getInstance().getSysconfiguration().getOapUid() + "-Login" , 
									   true);
			  if(bCurLogin){
				  	SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					edit.putBoolean(GlobalVariable.getInstance().getSysconfiguration().getOapUid() + "-Login", false);
					edit.commit();
			  }			  
		  }
		  return bCurLogin;
	}
	 /**
	  * 判断是否要转至whatsnew的页面
	  * @return
	  */	
	public boolean goToWhatsnewActivity(){
		// Key is uapUid plus versionNo, e.g. uapUid 100 gives "1001". Changing versionNo makes the
		// flag true once more for every user.
		String versionNo = "1";
        boolean bIsFirst = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(GlobalVariable.getInstance().getSysconfiguration().getUapUid() + versionNo, true);
        if(bIsFirst){
        	SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			edit.putBoolean(GlobalVariable.getInstance().getSysconfiguration().getUapUid() + versionNo, false);
			edit.commit();
        }
        return bIsFirst;
       
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Unlike onCreate, a missing "id" goes to the friend circle tab, not the saved tab.
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("id")) 
			currentTab = bundle.getInt("id");
		else
			currentTab = FRIENDCIRCLETAB;
		switchActivity(currentTab);
		super.onNewIntent(intent);
	}

	@Override
	protected void initComponent() {
		// 容器
		container = (LinearLayout) findViewById(R.id.main_frame_layout);
		// 图片
		setNewImg = (ImageView) findViewById(R.id.bt_main_foot_img_appbox_message);

		chatImg = (ImageView) findViewById(R.id.main_foot_img_chat);
		friendscircleImg = (ImageView) findViewById(R.id.main_foot_img_friendcircle);
		contactsImg = (ImageView) findViewById(R.id.main_foot_img_contacts);
		wallImg = (ImageView) findViewById(R.id.main_foot_img_appcenter);
		setImg = (ImageView) findViewById(R.id.main_foot_img_set);

		// 布局
		chatLayout = (LinearLayout) findViewById(R.id.main_foot_layout_chat);
		friendscircleLayout = (LinearLayout) findViewById(R.id.main_foot_layout_friendcircle);
		setLayout = (LinearLayout) findViewById(R.id.main_foot_layout_set);
		wallLayout = (LinearLayout) findViewById(R.id.main_foot_layout_appcenter);
		contactsLayout = (LinearLayout) findViewById(R.id.main_foot_layout_contacts);
		// 文字
		chatText = (TextView) findViewById(R.id.main_foot_text_chat);
		friendcircleText = (TextView) findViewById(R.id.main_foot_text_friendcircle);
		setText = (TextView) findViewById(R.id.main_foot_text_set);
		contactsText = (TextView) findViewById(R.id.main_foot_text_contacts);
		wallText = (TextView) findViewById(R.id.main_foot_text_appcenter);
		
		countMsgText = (TextView) findViewById(R.id.main_foot_chat_count_msg);
		bottomLayout = (LinearLayout) findViewById(R.id.main_foot_layout);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINUNITTYPE);
		SynObtainService.getInstance().obtainService(SynObtainService.OBTAINAPPTYPE);
		RecentContacts.getInstance().initRsecentContactList();
		showMsgCount();
	}

	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
		showMsgCount();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rt = false;
		// On the app center tab back is not intercepted; it goes to the embedded child to handle.
		if (currentTab != APPCENTER) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// 两秒内连按两次返回键退出
				if (1 == backCount && currentTime != 0
						&& System.currentTimeMillis() - currentTime < 2000) {
					// Second press within 2000 ms, e.g. presses at t=0 and t=1500, closes the
					// stack and exits.
					backCount = 0;
					StackManager.closeActivitys();
					finish();
				} else {
					// A first press, or one after the window expired (t=2500), restarts the 2000
					// ms window.
					currentTime = System.currentTimeMillis();
					ToastUtils.display(this, "再按一次将退出");
					backCount = 1;
				}
			} else if (event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
				// Search is consumed and ignored on every tab.
				rt=true;
			} else {				
				// Other keys go to the embedded child, the only view in container.
				rt = container.getChildCount() > 0 && container.getChildAt(0).dispatchKeyEvent(event);
			}
		} else {
			if (event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
				rt=true;
			} else {
				rt = container.getChildAt(0).dispatchKeyEvent(event);
			}
		}
		
		return rt;
	}

	public void switchActivity(int id) {
		// The keyboard is hidden while the focused view is still attached; removeAllViews below
		// detaches it.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); 
		if (imm != null&&this.getCurrentFocus()!=null&&this.getCurrentFocus().getWindowToken()!=null){ 
		     imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
     	}
		currentTab = id;
		// Container holds exactly one child, so the old one is removed before adding;
		// dispatchKeyEvent relies on child 0.
		container.removeAllViews();
		Intent intent = null;
		String activityName = null;
		switch (id) {
		case CHATTAB:
			intent = new Intent(this, RecentContactActivity.class);
			activityName = "RecentContactActivity";
			break;
		case CONTACTSTAB:
			intent = new Intent(this, MainActivity.class);
			activityName = "MainActivity";
			break;
		case FRIENDCIRCLETAB:
			intent = new Intent(this, TweetListActivity.class);
			// The refresh flag is one-shot: passed once here, then cleared.
			if( mFriendCycleTabNeddRefresh )
			{
				intent.putExtra( "refresh", true );
			}
			mFriendCycleTabNeddRefresh = false;
			activityName = "TweetListActivity";
			break;
		case APPCENTER:
			intent = new Intent(this, AppCenterActivity.class);
			activityName = "AppCenterActivity";
			break;
		case SETTAB:
			intent = new Intent(this, SettingActivity.class);
			activityName = "SettingActivity";
			// Opening settings hides the new-version badge.
			hideImageNew();
			break;
		default:
			break;
		}
		if (intent == null) {
			resetLinear();
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// activityName is the id under which the local manager keeps each child.
		Window subActivity = getLocalManager().startActivity(activityName,
				intent);
		container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// resetLinear reads currentTab, so it must run after currentTab is set above.
		resetLinear();
	}

	/**
	 * 底部初始化颜色,执行selector的操作
	 * 
	 * @param layoutNormalBack
	 *            layout的默认背景
	 */
	private void setInitBottom(int layoutNormalBack) {
		chatLayout.setBackgroundResource(layoutNormalBack);
		friendscircleLayout.setBackgroundResource(layoutNormalBack);
		setLayout.setBackgroundResource(layoutNormalBack);
		contactsLayout.setBackgroundResource(layoutNormalBack);
		wallLayout.setBackgroundResource(layoutNormalBack);

		chatText.setTextColor(normal_color);
		friendcircleText.setTextColor(normal_color);
		setText.setTextColor(normal_color);
		contactsText.setTextColor(normal_color);
		wallText.setTextColor(normal_color);
	}

	/**
	 * 选中后的布局颜色
	 */
	private void resetLinear() {
		// All tabs are reset to normal first, then the current one is highlighted; an id outside
		// 0–4 leaves all normal.
		setImg.setBackgroundResource(R.drawable.main_set_bg);
		chatImg.setBackgroundResource(R.drawable.main_chat_bg);
		friendscircleImg.setBackgroundResource(R.drawable.main_friendcircle_bg);
		contactsImg.setBackgroundResource(R.drawable.main_contacts_bg);
		wallImg.setBackgroundResource(R.drawable.main_appcenter_bg);

		setInitBottom(R.drawable.main_bottom_layout_bg_normal);

		switch (currentTab) {
		case CHATTAB:
			chatLayout.setBackgroundResource(R.drawable.main_bottom_layout_bg_over);
			chatImg.setBackgroundResource(R.drawable.main_chat_over);
			chatText.setTextColor(press_color);
			break;
		case CONTACTSTAB:
			contactsLayout.setBackgroundResource(R.drawable.main_bottom_layout_bg_over);
			contactsImg.setBackgroundResource(R.drawable.main_contacts_over);
			contactsText.setTextColor(press_color);
			break;
		case FRIENDCIRCLETAB:
			friendscircleLayout.setBackgroundResource(R.drawable.main_bottom_layout_bg_over);
			friendscircleImg.setBackgroundResource(R.drawable.main_friendcircle_over);
			friendcircleText.setTextColor(press_color);
			break;
		case APPCENTER:
			wallLayout.setBackgroundResource(R.drawable.main_bottom_layout_bg_over);
			wallImg.setBackgroundResource(R.drawable.main_appcenter_over);
			wallText.setTextColor(press_color);
			break;
		case SETTAB:
			setLayout.setBackgroundResource(R.drawable.main_bottom_layout_bg_over);
			setImg.setBackgroundResource(R.drawable.main_set_over);
			setText.setTextColor(press_color);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponentValue() {
		resetLinear();
		showMsgCount();
	}

	@Override
	protected void initEvent() {
		chatImg.setOnClickListener(footOnClickListener);
		chatLayout.setOnClickListener(footOnClickListener);
		friendscircleImg.setOnClickListener(footOnClickListener);
		friendscircleLayout.setOnClickListener(footOnClickListener);
		setImg.setOnClickListener(footOnClickListener);
		setLayout.setOnClickListener(footOnClickListener);
		contactsImg.setOnClickListener(footOnClickListener);
		contactsLayout.setOnClickListener(footOnClickListener);
		wallImg.setOnClickListener(footOnClickListener);
		wallLayout.setOnClickListener(footOnClickListener);
	}

	private View.OnClickListener footOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_foot_layout_chat:
			case R.id.main_foot_img_chat:
				// Tapping the current tab does nothing, except friend circle below, which reloads
				// with the refresh flag.
				if (currentTab != CHATTAB) {
					switchActivity(CHATTAB);
				}
				break;
			case R.id.main_foot_layout_friendcircle:
			case R.id.main_foot_img_friendcircle:
				if (currentTab == FRIENDCIRCLETAB) {
					mFriendCycleTabNeddRefresh = true;
				}
				switchActivity(FRIENDCIRCLETAB);
				break;
			case R.id.main_foot_layout_contacts:
			case R.id.main_foot_img_contacts:
				if (currentTab != CONTACTSTAB) {
					switchActivity(CONTACTSTAB);
				}
				break;
			case R.id.main_foot_layout_set:
			case R.id.main_foot_img_set:
				if (currentTab != SETTAB) {
					switchActivity(SETTAB);
				}
				break;
			case R.id.main_foot_layout_appcenter:
			case R.id.main_foot_img_appcenter:
				if (currentTab != APPCENTER) {
					switchActivity(APPCENTER);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示消息的个数
	 */
	public void showMsgCount() {
		int nCount = MessageQueue.getInstance().getMessageCount();
		if (nCount > 0) {
			// The background is only set for counts under 10; 12 shows "12" with whatever
			// background the view already had.
			if (nCount < 10) {
				countMsgText
						.setBackgroundResource(com.nd.weibo.R.drawable.msgcount_bg);
			}
			countMsgText.setText("" + nCount);
			countMsgText.setVisibility(View.VISIBLE);
		} else {
			countMsgText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		/* 记录当前选中的tab */
		SharedPreferences settings = getSharedPreferences(CURRENTTAB, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CURRENTTAB, currentTab);
		editor.commit();
		super.onDestroy();
	}

	/**
	 * hide FootBar 从其他页面占有了整个页面，需要隐藏底部的tab bar
	 */
	public void hideBottomLayout() {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * show FootBar 从其他页面退出后，需要重新显示底部的tab bar
	 */
	public void showBottomLayout() {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	// 检查升级
	private void checkForUpadte() {
		// Runs only when "checkupgrade" is set and no new version is recorded; the flag is cleared
		// so one request gives one check.
		if (SharedPreferenceHelper.getInstance(this).loadBooleanKey(
				"checkupgrade", false)) {
			if (!PubFunction.isNewVersion(this)) {
				CheckForUpdateUtils up = new CheckForUpdateUtils(myHandler);
				up.checkUpdate();
				SharedPreferenceHelper.getInstance(this).saveBooleanKey(
						"checkupgrade", false);
			}
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is acted on; other messages are ignored.
			if (msg.what == 1) {
				// 保存新版本到本地+显示设置界面新版本提示
				PubFunction.saveNewVersion(MainFrameActivty.this);
				SendBroadcastMsg.getInstance().sendNotifyProcessComplete(
						3011);
				setNewImg.setVisibility(View.VISIBLE);
			}
		}
	};

	private void hideImageNew() {
		if (setNewImg.isShown()) {
			setNewImg.setVisibility(View.GONE);
		}
	}

	// 显示新版本的消息
	public void showNewSugguestMsg() {
		if (SharedPreferenceHelper.getInstance(this).loadBooleanKey(
				"isshow", false)
				&& PubFunction.isNewVersion(this)) {
			setNewImg.setVisibility(View.VISIBLE);
		} else {
			setNewImg.setVisibility(View.GONE);
		}
		// "isshow" is one-shot: cleared after every call, whether or not the badge was shown.
		SharedPreferenceHelper.getInstance(this).saveBooleanKey(
				"isshow", false);
	}

	
}
