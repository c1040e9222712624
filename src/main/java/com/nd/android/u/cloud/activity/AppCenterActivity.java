/*
 * An app-center screen with three tabs: the user's own apps grouped by channel, the available apps
 * grouped by type under a rotating ad banner, and an embedded recommend activity. App data comes
 * from GlobalVariable's cached lists, which are loaded from the DAOs when empty.
 * refreshSelectAppAdapter builds lstOapAppChannel from that data and then calls
 * refreshMyAppAdapter to rebuild lstMyAppChannel. Background tasks sync app info and the personal
 * desktop with the server, then reload the caches and rebuild both lists on the UI thread. Package
 * install and removal events, and the shared handler, save changes through saveConf. A worker
 * thread advances the ad pager every five seconds and is paused through isWait and wait/notify on
 * the thread object.
 */
package com.nd.android.u.cloud.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppChannel;
import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.PackUtils;
import com.nd.android.u.cloud.ui.adapter.AdAdapter;
import com.nd.android.u.cloud.ui.adapter.MyAppExpandabelAdapter;
import com.nd.android.u.cloud.ui.adapter.SelectAppChannelAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class AppCenterActivity extends Activity {

	/**
	 * Message codes handled by handler. The first three are public, and both adapters are given
	 * this same handler.
	 */
	public static final int SAVE_CONF = 1;
	public static final int TO_UNINSTALL_MODE = 2;// 进入卸载模式
	public static final int WHEEL_AD_IMAGE = 3;// 轮播广告图片

	/**
	 * Posted by adThread, with the fetched list of ad URLs as msg.obj.
	 */
	private static final int INIT_AD_LIST = 4;

	private static final String TAB_MY_APP = "myapp";
	private static final String TAB_SELECT_APP = "selectapp";
	private static final String TAB_RECOMMEND = "recommend";
	private static final String IMAGE_CACHE_DIR = "adImage";// 广告图片缓存目录

	private ViewPager pager;// 广告图片
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private ImageView ivCursor;// 游标动画
	private ExpandableListView elvMyApp;// 我的应用
	private ListView listView;// 选用图标listview
	private ProgressBar pbTitle;
	private CheckBox chbUninstall;// 卸载按钮
	private LinearLayout pointLayout;// 指示器
	private TextView tvPrompt;// 提示信息

	/**
	 * Cursor geometry used by the tab animations: offset centres the cursor in the first third of
	 * the screen, one is the distance to the second tab and two is the distance to the third.
	 */
	private int cursorWidth;
	private int offset = 0;// 动画图片偏移量
	private int one;
	private int two;
	/**
	 * The tab shown before the latest change; the tab listener uses it to pick where the cursor
	 * animation starts.
	 */
	private String currentTab = "";

	private LocalActivityManager lam;
	private MyAppExpandabelAdapter expandabelAdapter;
	private SelectAppChannelAdapter selectAppChannelAdapter;

	private Thread adThread;// 请求数据线程
	private Thread wheelThread;// 轮播线程
	private AdAdapter adAdapter;

	private List<OapAppChannel> lstOapAppChannel = new ArrayList<OapAppChannel>();

	private List<OapAppChannel> lstMyAppChannel = new ArrayList<OapAppChannel>();

	private List<View> lstAdPics = new ArrayList<View>();// 滑动的图片集合

	/**
	 * isContinue is false while a finger is on the pager. isClick makes the wheel skip one advance
	 * after a manual swipe. isWait parks the wheel thread.
	 */
	private boolean isContinue = true;
	private boolean destroyed;
	private boolean isClick;// 是否是手动滑动
	protected boolean isWait;
	/**
	 * Index of the ad page to show. The pager listener writes it on the UI thread and the wheel
	 * thread advances it, hence the atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	/**
	 * The four fixed channels for the my-app tab. Their codes are replaced in
	 * refreshSelectAppAdapter by the code of the app type whose name matches.
	 */
	private List<OapAppChannel> defaultMyOapAppCheannelList = new ArrayList<OapAppChannel>();
	private View vElvPrompt;

	/**
	 * Whether a failed app-info sync shows a toast: true for the startup retry, false for the
	 * command-driven sync.
	 */
	private boolean showBegin;
	private GenericTask synAppInfoTask;
	private GenericTask syncMyAppTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appcenter);
		// Needed because the recommend tab's content is an Intent. Its lifecycle is forwarded in
		// onResume, onPause and onDestroy.
		lam = new LocalActivityManager(this, true);
		lam.dispatchCreate(savedInstanceState);

		initComponent();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		// Registered here and unregistered in onDestroy, so install and removal events are only
		// handled while this activity exists.
		IntentFilter bootIntentFilter = new IntentFilter();
		bootIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		bootIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		bootIntentFilter.addDataScheme("package");
		registerReceiver(bootReceiver, bootIntentFilter);						

		pbTitle = ((ProgressBar) findViewById(R.id.appcenter_progressbar));
		chbUninstall = (CheckBox) findViewById(R.id.appcenter_chb_uninstall);

		tabHost = (TabHost) this.findViewById(R.id.appcenter_tabhost);
		tabHost.setup(lam);
		tabHost.addTab(tabHost.newTabSpec(TAB_MY_APP).setIndicator(TAB_MY_APP).setContent(R.id.appcenter_elv_myapp));
		tabHost.addTab(tabHost.newTabSpec(TAB_SELECT_APP).setIndicator(TAB_SELECT_APP).setContent(R.id.appcenter_lv_selectapp));
		tabHost.addTab(tabHost.newTabSpec(TAB_RECOMMEND).setIndicator(TAB_RECOMMEND).setContent(new Intent(this, RecommendActivity.class)));
		tabHost.setCurrentTabByTag(TAB_MY_APP);
		currentTab = TAB_MY_APP;

		radioGroup = (RadioGroup) findViewById(R.id.appcenter_radiogroup);
		ivCursor = (ImageView) findViewById(R.id.appcenter_tab_cursor);
		// The cursor width is taken from the drawable's decoded bitmap, so the offsets match the
		// image actually drawn.
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.appcenter_tab_cursor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: with a 720 px screen and a 100 px cursor, offset = (240 - 100) / 2 = 70, one =
		// 140 + 100 = 240 and two = 480.
		offset = (screenW / 3 - cursorWidth) / 2;
		one = offset * 2 + cursorWidth; // 移动一页的偏移量,比如1->2
		two = one * 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivCursor.setImageMatrix(matrix);

		elvMyApp = (ExpandableListView) findViewById(R.id.appcenter_elv_myapp);
		listView = (ListView) findViewById(R.id.appcenter_lv_selectapp);
		// Footer prompt, shown by refreshMyAppAdapter only when no my-app channel is left.
		vElvPrompt = getLayoutInflater().inflate(R.layout.layout_prompt, null);
		elvMyApp.addFooterView(vElvPrompt);

		// A quarter of the screen width, passed to the adapter as the column width.
		int columnWidth = screenW / 4;

		defaultMyOapAppCheannelList.add(new OapAppChannel("1", "家校互动"));
		defaultMyOapAppCheannelList.add(new OapAppChannel("2", "教务助手"));
		defaultMyOapAppCheannelList.add(new OapAppChannel("3", "资源中心"));
		defaultMyOapAppCheannelList.add(new OapAppChannel("4", "综合应用"));

		expandabelAdapter = new MyAppExpandabelAdapter(this, lstMyAppChannel, handler);
		elvMyApp.setAdapter(expandabelAdapter);

		// The header is added before setAdapter, the order that older ListView versions require
		// for headers.
		listView.addHeaderView(initAdView());
		selectAppChannelAdapter = new SelectAppChannelAdapter(this, R.layout.item_appchannel, lstOapAppChannel, columnWidth, handler);
		listView.setAdapter(selectAppChannelAdapter);
		// Also rebuilds the my-app list, because refreshSelectAppAdapter ends by calling
		// refreshMyAppAdapter.
		refreshSelectAppAdapter();

		// The flag is set to true when a sync fails and to false when it succeeds, so a failed
		// sync is retried here at startup, with a toast if it fails again.
		if (SharedPreferenceHelper.getInstance(this).loadBooleanKey("isgetappinfo", false)) {
			synAppInfo(true);
		}
	}

	/**
	 * Builds the pager header with one placeholder page and one indicator until the ad URLs
	 * arrive. The URLs are fetched on adThread, off the UI thread, and delivered through handler
	 * as INIT_AD_LIST.
	 */
	private View initAdView() {
		View header = getLayoutInflater().inflate(R.layout.selectapp_header, null);
		pager = (ViewPager) header.findViewById(R.id.selectapp_header_viewpager);
		pointLayout = (LinearLayout) header.findViewById(R.id.selectapp_header_layout_point);
		tvPrompt = (TextView) header.findViewById(R.id.selectapp_header_tv_prompt);

		AsyncImageView ivPic = new AsyncImageView(this);
		ivPic.setDefaultImageResource(R.drawable.adv_default);
		lstAdPics.add(ivPic);

		ImageView ivPoint = new ImageView(this);
		ivPoint.setPadding(5, 5, 5, 5);
		ivPoint.setImageResource(R.drawable.page_indicator_bg);
		ivPoint.setEnabled(true);
		pointLayout.addView(ivPoint);

		adAdapter = new AdAdapter(lstAdPics);
		pager.setAdapter(adAdapter);

		adThread = new Thread() {
			public void run() {
				List<String> list = SynOapApp.getAdList();
				Message msg = handler.obtainMessage();
				msg.what = INIT_AD_LIST;
				msg.obj = list;
				handler.sendMessage(msg);
			};
		};
		adThread.start();

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stores the page the user swiped to, so the wheel continues from that page.
				what.getAndSet(position);
				for (int i = 0; i < pointLayout.getChildCount(); i++) {
					pointLayout.getChildAt(i).setEnabled(i == position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and MOVE pause the rotation and mark a manual swipe; UP and any other
				// action resume it. Returning false leaves the swipe itself to the pager.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					isClick = true;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}

				return false;
			}
		});

		return header;
	}

	/**
	 * Shown when uninstall mode is requested but nothing can be uninstalled. Both cancel and OK
	 * uncheck the box, and unchecking calls noUninstall through the checkbox listener.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("暂时没有可以缷载的应用！");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				chbUninstall.setChecked(false);
			}
		});
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chbUninstall.setChecked(false);
			}
		});
		builder.create().show();
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		chbUninstall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Enters uninstall mode at the first my-app entry whose non-empty package name
				// PackUtils.hasPackageName accepts. The dialog is reached only when no entry
				// matches.
				if (isChecked) {
					for (OapAppChannel oapAppChannel : lstMyAppChannel) {
						List<OapApp> lstApp = oapAppChannel.getAppList();
						for (OapApp oapApp : lstApp) {
							String pkg = oapApp.getPackageName();
							if (!PubFunction.isNull(pkg)) {
								if (PackUtils.hasPackageName(pkg)) {
									expandabelAdapter.toUninstall();
									return;
								}
							}
						}
					}
					showConfirmDialog();
				} else {
					expandabelAdapter.noUninstall();
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The my-app and recommend tabs park the wheel through isWait; the select tab
				// wakes it. Leaving the my-app tab unchecks and hides the uninstall box.
				switch (checkedId) {
				case R.id.appcenter_rbtn_myapp:
					tabHost.setCurrentTabByTag(TAB_MY_APP);
					chbUninstall.setVisibility(View.VISIBLE);
					isWait = true;
					break;
				case R.id.appcenter_rbtn_selectapp:
					tabHost.setCurrentTabByTag(TAB_SELECT_APP);
					chbUninstall.setChecked(false);
					chbUninstall.setVisibility(View.GONE);
					notifyWheelThread();
					break;
				case R.id.appcenter_rbtn_recommend:
					tabHost.setCurrentTabByTag(TAB_RECOMMEND);
					chbUninstall.setChecked(false);
					chbUninstall.setVisibility(View.GONE);
					isWait = true;
					break;
				default:
					break;
				}
			}
		});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The cursor slides from the previous tab's position to the new one. For example,
				// select to recommend animates from one to two.
				Animation animation = null;
				if (tabId.equals(TAB_MY_APP)) {
					if (currentTab.equals(TAB_SELECT_APP)) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currentTab.equals(TAB_RECOMMEND)) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
				} else if (tabId.equals(TAB_SELECT_APP)) {
					if (currentTab.equals(TAB_MY_APP)) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (currentTab.equals(TAB_RECOMMEND)) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
				} else if (tabId.equals(TAB_RECOMMEND)) {
					if (currentTab.equals(TAB_MY_APP)) {
						animation = new TranslateAnimation(offset, two, 0, 0);
					} else if (currentTab.equals(TAB_SELECT_APP)) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
				}

				currentTab = tabId;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(100);
				ivCursor.startAnimation(animation);
			}
		});
	}

	@Override
	public void handler_CMD_GETAPPINFO() {
		synAppInfo(false);
	}

	@Override
	public void onResume() {
		// Resumes the embedded recommend activity before this activity's own resume.
		lam.dispatchResume();

		if (tabHost.getCurrentTabTag().equals(TAB_SELECT_APP)) {
			notifyWheelThread();
		}
		super.onResume();

		// Puts the cursor back under the current tab with a zero-length animation. fillAfter keeps
		// it there, since the matrix alone places it under the first tab.
		if (!tabHost.getCurrentTabTag().equals(TAB_MY_APP)) {
			Animation animation = null;
			if (tabHost.getCurrentTabTag().equals(TAB_SELECT_APP)) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (tabHost.getCurrentTabTag().equals(TAB_RECOMMEND)) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			}
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(0);
			ivCursor.startAnimation(animation);
		}
	}

	/**
	 * Clears isWait and notifies on the thread object, the monitor the wheel thread waits on. If
	 * ads have not loaded yet there is no thread, and only the flag changes, so the thread starts
	 * unpaused.
	 */
	private void notifyWheelThread() {
		isWait = false;
		if (wheelThread != null) {
			synchronized (wheelThread) {
				wheelThread.notify();
			}
		}
	}

	@Override
	public void onPause() {
		lam.dispatchPause(isFinishing());
		// Only parks the wheel at its next check; a thread already sleeping finishes its current
		// sleep first.
		isWait = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (synAppInfoTask != null && synAppInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			synAppInfoTask.cancel(true);
		}

		// destroyed makes initAdList ignore ad results that arrive late. The interrupt ends the
		// wheel thread through the InterruptedException thrown from wait or sleep.
		destroyed = true;
		if (wheelThread != null) {
			if (wheelThread.isAlive()) {
				wheelThread.interrupt();
			}
		}

		unregisterReceiver(bootReceiver);
		lam.dispatchDestroy(isFinishing());

		super.onDestroy();
	}

	/**
	 * State for double-back-to-exit. Presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms
	 * show the toast again and restart the 2000 ms window.
	 */
	private long currentTime;
	private int backCount;

	@Override
	public void onBackPressed() {
		// On the recommend tab, back presses are swallowed, since super is never called.
		if (!tabHost.getCurrentTabTag().equals(TAB_RECOMMEND)) {
			if (1 == backCount) {
				if (currentTime != 0) {
					if (System.currentTimeMillis() - currentTime < 2000) {
						backCount = 0;
						StackManager.closeActivitys();
						finish();
						return;
					}
				}
			}

			currentTime = System.currentTimeMillis();
			ToastUtils.display(this, "再按一次将退出");
			backCount = 1;
		}
	}

	/**
	 * Rebuilds the select-app channels, one per app type. Each channel gets the sorted apps whose
	 * menutype equals its code, and channels left empty are dropped. The types and the apps come
	 * from the GlobalVariable cache, falling back to the DAO when the cache is empty.
	 */
	private void refreshSelectAppAdapter() {
		lstOapAppChannel.clear();

		List<OapAppType> lstAppType = GlobalVariable.getInstance().getAppTypeList();
		if (lstAppType == null || lstAppType.isEmpty()) {
			lstAppType = DaoFactory.getInstance().getOapAppTypeDao().getOapAppTypeList();
			GlobalVariable.getInstance().setAppTypeList(lstAppType);
		}
		for (OapAppType oapAppType : lstAppType) {
			lstOapAppChannel.add(new OapAppChannel(oapAppType.getTypecode(), oapAppType.getTypename()));
		}

		// If two types share a name, the later one's code wins.
		for (OapAppChannel oac : defaultMyOapAppCheannelList) {
			for (OapAppType oapAppType : lstAppType) {
				if (oac.getName().equals(oapAppType.getTypename())) {
					oac.setCode(oapAppType.getTypecode());
				}
			}
		}

		Vector<OapApp> lstOapApp = GlobalVariable.getInstance().getAppList();
		if (lstOapApp == null || lstOapApp.isEmpty()) {
			lstOapApp = DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid());
			GlobalVariable.getInstance().setAppList(lstOapApp);
		}

		if (lstOapApp != null && !lstOapApp.isEmpty()) {
			tvPrompt.setVisibility(View.GONE);
		} else {
			tvPrompt.setVisibility(View.VISIBLE);
		}

		// Sorts the shared cached Vector in place, so other readers of GlobalVariable's list see
		// the sorted order.
		Collections.sort(lstOapApp);
		for (OapAppChannel oac : lstOapAppChannel) {
			List<OapApp> lst = new ArrayList<OapApp>();
			for (OapApp oapApp : lstOapApp) {
				if (oapApp.getMenutype().equals(oac.getCode())) {
					lst.add(oapApp);
				}
			}

			Collections.sort(lst);
			oac.setAppList(lst);
		}

		// Iterates backwards so that removing an index does not shift entries still to be visited.
		for (int i = lstOapAppChannel.size() - 1; i >= 0; i--) {
			OapAppChannel oac = lstOapAppChannel.get(i);

			if (oac.getAppList().isEmpty()) {
				lstOapAppChannel.remove(i);
			}
		}

		selectAppChannelAdapter.refresh();

		refreshMyAppAdapter();
	}

	/**
	 * The channels are always a subset of the four default channel objects, and each gets a fresh
	 * list on every rebuild. Apps shown by default (display > 0) come first, then the user's saved
	 * apps from the my-app DAO; addToMyApp drops duplicates.
	 */
	private synchronized void refreshMyAppAdapter() {
		for (OapAppChannel oac : lstMyAppChannel) {
			oac.getAppList().clear();
		}

		Vector<OapApp> lstApp = GlobalVariable.getInstance().getAppList();

		lstMyAppChannel.clear();
		lstMyAppChannel.addAll(defaultMyOapAppCheannelList);
		for (OapAppChannel oac : lstMyAppChannel) {
			oac.setAppList(new ArrayList<OapApp>());
		}

		for (OapApp oapApp : lstApp) {
			if (oapApp.getDisplay() > 0) {
				addToMyApp(oapApp);
			}
		}

		List<OapApp> lstMyApp = DaoFactory.getInstance().getMyAppDao().searchOapApps(GlobalVariable.getInstance().getUid());
		for (OapApp oapApp : lstMyApp) {
			addToMyApp(oapApp);
		}

		for (int i = lstMyAppChannel.size() - 1; i >= 0; i--) {
			OapAppChannel oac = lstMyAppChannel.get(i);
			if (oac.getAppList().isEmpty()) {
				lstMyAppChannel.remove(i);
			}
		}

		for (OapAppChannel oac : lstMyAppChannel) {
			Collections.sort(oac.getAppList());
		}

		expandabelAdapter.refresh();

		if (lstMyAppChannel.isEmpty()) {
			vElvPrompt.setVisibility(View.VISIBLE);
		} else {
			vElvPrompt.setVisibility(View.GONE);

			for (int i = 0; i < lstMyAppChannel.size(); i++) {
				// Expands every group so all apps are visible without tapping.
				elvMyApp.expandGroup(i);
			}
		}
	}

	/**
	 * Adds the app only to the first channel whose code equals its menutype. It skips the app if
	 * an entry with the same appid and code is already there, and drops it if no channel matches.
	 */
	private void addToMyApp(OapApp oapApp) {
		for (OapAppChannel oac : lstMyAppChannel) {
			if (oac.getCode().equals(oapApp.getMenutype())) {
				List<OapApp> list = oac.getAppList();
				for (OapApp app : list) {
					if (app.getAppid() == oapApp.getAppid() && app.getCode().equals(oapApp.getCode())) {
						return;
					}
				}

				list.add(oapApp);
				break;
			}
		}
	}

	/**
	 * Starts a new task only when none is running. showBegin is overwritten even when no new task
	 * starts, so it affects the toast of the task already running.
	 */
	private void synAppInfo(boolean showBegin) {
		this.showBegin = showBegin;

		if (synAppInfoTask == null || synAppInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			synAppInfoTask = new SynAppInfoTask();
			synAppInfoTask.setListener(synAppInfoTaskListener);
			TaskParams params = new TaskParams();
			synAppInfoTask.execute(params);
		}
	}

	// 在应用分组中查找包名对应的应用
	private OapApp isExist(List<OapAppChannel> lstAppChannel, String pkgName) {

		// packet_name holds '&'-separated entries that are compared whole against the receiver's
		// "pkg=<name>" string. For example, "pkg=a.b&pkg=c.d" matches "pkg=c.d".
		for (OapAppChannel oac : lstAppChannel) {
			List<OapApp> list = oac.getAppList();

			for (OapApp app : list) {
				String packet_name = app.getPacket_name();

				if (packet_name == null || "".equals(packet_name)) {
					continue;
				}

				String params[] = packet_name.split("&");
				for (String item : params) {
					if (item.equals(pkgName)) {
						return app;
					}
				}
			}
		}

		return null;
	}

	// 保存应用至个人桌面并同步
	private void saveConf(OapApp app)

	{
		// Writes the app to the my-app DAO, then pushes the desktop to the server. syncMyApp does
		// nothing if a sync is already running.
		DaoFactory.getInstance().getMyAppDao().insertOapApp(app);
		syncMyApp();
	}

	/**
	 * Replaces the placeholder with one page and one indicator per URL, with only the first
	 * indicator enabled, then starts the wheel thread. adThread runs once, so this normally runs
	 * once.
	 */
	protected void initAdList(List<String> lstUrl) {
		if (destroyed || lstUrl == null || lstUrl.isEmpty()) {
			return;
		}

		lstAdPics.clear();
		pointLayout.removeAllViews();

		DownUtils.setAdImageRoot(IMAGE_CACHE_DIR);

		for (int i = 0; i < lstUrl.size(); i++) {
			AsyncImageView ivPic = new AsyncImageView(this);
			ivPic.setDefaultImageResource(R.drawable.adv_default);
			ivPic.setUrl(lstUrl.get(i));
			lstAdPics.add(ivPic);

			ImageView ivPoint = new ImageView(this);
			ivPoint.setPadding(5, 5, 5, 5);
			ivPoint.setImageResource(R.drawable.page_indicator_bg);

			if (i == 0) {
				ivPoint.setEnabled(true);
			} else {
				ivPoint.setEnabled(false);
			}

			pointLayout.addView(ivPoint);
		}

		adAdapter.notifyDataSetChanged();

		wheelThread = new Thread() {
			public void run() {
				try {
					while (true) {
						// The check runs under the thread's own monitor, the same lock
						// notifyWheelThread uses, so a notify cannot slip between the check and
						// the wait.
						synchronized (this) {
							if (isWait) {
								wait();
							}
						}

						if (isContinue) {
							if (!isClick) {
								handler.sendEmptyMessage(WHEEL_AD_IMAGE);

								// Advances and wraps the index: with 3 pages it goes 1, 2, then 3
								// becomes 0.
								what.incrementAndGet();

								if (what.get() > (lstAdPics.size() - 1)) {
									what.set(0);
								}
							} else {
								// Consumes the manual-swipe mark, so after a swipe the next
								// advance comes a full interval later.
								isClick = false;
							}

							sleep(5000);
						}
					}
				} catch (InterruptedException e) {
					return;
				}
			};
		};

		wheelThread.start();
	}

	/**
	 * The data string "package:<name>" is rewritten to "pkg=<name>" to match the stored
	 * packet_name format. An added package that is offered but not yet on the desktop is saved as
	 * new with syncflag 1. A removed package found on the desktop is saved with syncflag -1.
	 */
	private BroadcastReceiver bootReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.PACKAGE_ADDED")) {
				String dataStr = intent.getDataString();
				if (dataStr == null || "".equals(dataStr)) {
					return;
				}

				dataStr = dataStr.replace("package:", "pkg=");

				OapApp oapApp = isExist(lstOapAppChannel, dataStr);
				// 防止同一个应用下对应多个包名，安装后重复弹出提示
				if (oapApp != null && isExist(lstMyAppChannel, dataStr) == null) {
					oapApp.setIsNew(1);
					oapApp.setSyncflag(1);
					saveConf(oapApp);
				} else {
					expandabelAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
				String dataStr = intent.getDataString();
				if (dataStr == null || "".equals(dataStr)) {
					return;
				}

				dataStr = dataStr.replace("package:", "pkg=");

				OapApp oapApp = isExist(lstMyAppChannel, dataStr);
				if (oapApp != null) {
					oapApp.setSyncflag(-1);
					saveConf(oapApp);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHEEL_AD_IMAGE:
				pager.setCurrentItem(what.get());
				break;
			case TO_UNINSTALL_MODE:
				chbUninstall.setChecked(true);
				break;
			// save app to the personal desktop
			case SAVE_CONF:
				OapApp oapApp = (OapApp) msg.obj;
				saveConf(oapApp);
				break;
			case INIT_AD_LIST:
				List<String> lstUrl = (List<String>) msg.obj;
				initAdList(lstUrl);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * On success, updateMyApp resets the stored sync flags. On either result, the my-app list is
	 * rebuilt from the DAO.
	 */
	private TaskListener syncMyAppTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				updateMyApp();
			} else {
				ToastUtils.display(AppCenterActivity.this, "同步个人桌面失败");
			}

			refreshMyAppAdapter();

			if (syncMyAppTask != null && syncMyAppTask.getStatus() == AsyncTask.Status.RUNNING) {
				syncMyAppTask.cancel(true);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}
	};

	/**
	 * Reloads both caches from the DAOs even on failure, so the lists show whatever the database
	 * holds. The result is recorded in the "isgetappinfo" flag for a retry at the next start.
	 */
	private TaskListener synAppInfoTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			pbTitle.setVisibility(View.GONE);

			GlobalVariable.getInstance().setAppTypeList(DaoFactory.getInstance().getOapAppTypeDao().getOapAppTypeList());
			GlobalVariable.getInstance().setAppList(DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid()));

			if (result == TaskResult.OK) {
				SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveBooleanKey("isgetappinfo", false);
				updateMyApp();
			} else {
				SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveBooleanKey("isgetappinfo", true);
				if (showBegin) {
					ToastUtils.display(AppCenterActivity.this, "获取应用资料失败");
				}
			}

			refreshSelectAppAdapter();

			if (synAppInfoTask != null && synAppInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				synAppInfoTask.cancel(true);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			pbTitle.setVisibility(View.VISIBLE);
		}
	};

	private void syncMyApp() {
		if (syncMyAppTask == null || syncMyAppTask.getStatus() != AsyncTask.Status.RUNNING) {
			syncMyAppTask = new SyncMyAppTask();
			syncMyAppTask.setListener(syncMyAppTaskListener);
			TaskParams params = new TaskParams();
			syncMyAppTask.execute(params);
		}
	}

	/**
	 * Makes at most two attempts. After the first HttpException it retries only if the network is
	 * up; a failure of the second attempt returns FAILED.
	 */
	private class SynAppInfoTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			for (int i = 0; i < 2; i++) {
				try {
					long uid = GlobalVariable.getInstance().getUid();

					SynOapApp.initAppInfo(uid);
					SynOapApp.initUserConf(uid);
					break;
				} catch (HttpException e) {
					e.printStackTrace();

					if (i == 1 || !CommUtil.JudgeNetWorkStatus()) {
						return TaskResult.FAILED;
					}
				}
			}

			return TaskResult.OK;
		}
	}

	/**
	 * Same retry rule as SynAppInfoTask, but syncs only the user's desktop configuration.
	 */
	private class SyncMyAppTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			for (int i = 0; i < 2; i++) {
				try {
					long uid = GlobalVariable.getInstance().getUid();
					SynOapApp.initUserConf(uid);
					break;
				} catch (HttpException e) {
					e.printStackTrace();

					if (i == 1 || !CommUtil.JudgeNetWorkStatus()) {
						return TaskResult.FAILED;
					}
				}
			}

			return TaskResult.OK;
		}
	}

	/**
	 * Marks every saved my-app row as synced by setting syncflag to 0, then replaces the user's
	 * rows with delete-all and re-insert. An empty result leaves the table untouched.
	 */
	private void updateMyApp() {
		long uid = GlobalVariable.getInstance().getUid();

		Vector<OapApp> vector = DaoFactory.getInstance().getMyAppDao().searchOapApps(uid);
		if (vector == null || vector.isEmpty()) {
			return;
		}

		for (OapApp oapApp : vector) {
			oapApp.syncflag = 0;
		}
		
		DaoFactory.getInstance().getMyAppDao().deleteOapApp(uid);
		DaoFactory.getInstance().getMyAppDao().insertOapApp(vector);
	}
}
