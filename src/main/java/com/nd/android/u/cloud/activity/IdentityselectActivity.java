/*
 * Shows the identities bound to the signed-in account and lets the user switch to one, activate an
 * unbound identity, or log out. On start the list comes from the GlobalVariable cache. If the
 * cache is empty, a background SearchUserTask fetches it and writes it back; the shared resulList
 * field feeds the adapter either way. Tapping an ordinary identity sends logout, log-off and
 * login-by-identity commands through ImsSendCommand. The result comes back through
 * LoginCallbackListener into mHandler, which routes to the next screen. The loginFrom extra
 * decides whether back returns to LoginActivity or just closes.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnBindList;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.PreRegisterCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.proxy.LoginCallbackListener;
import com.nd.android.u.cloud.ui.adapter.IdentityResultAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.menu.GridViewMenu;
import com.nd.android.u.menu.MenuItem;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 显示用户账号中各个身份的列表
 */
public class IdentityselectActivity extends HeaderActivity {
	/**
	 * Log tag used only by the Log.v calls in this activity.
	 */
	private final String TAG = "IdentityselectActivity";
	/**
	 * Stays null until the first MENU press builds it in showMainMenu; onKeyDown and leftBtnHandle
	 * both check whether it is showing.
	 */
	protected PopupWindow menupop;

	private ListView resultListView = null;
	
	private IdentityResultAdapter  identityadapter; // 用户信息列表
	/**
	 * Shared by the cache, the search task and the adapter; null or empty makes
	 * showCreateUnitLayout show the no-unit tip.
	 */
	private ArrayList<BindUser> resulList; // 具体用户列表
	/**
	 * Guarded so at most one search runs at a time, and cancelled in onDestroy if still running.
	 */
	private GenericTask mSearchUserTask; //搜索列表任务
	/**
	 * Refresh dialog, replaced by a new one on each onBegin(String) call and dismissed on search
	 * success or failure.
	 */
	private ProgressDialog m_dialog;
	/**
	 * Built once in initComponent and shown while an identity login is pending; the login handler
	 * dismisses it.
	 */
	private ProgressDialog init_dialog;

	private Button createUnitBtn;
	private TextView tvNoUnitTip;
	private ImageView identity_bt_refresh;
	private boolean loginFrom; //从登陆界面进来本界面
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {

		// Layout and listeners are set up only when the base class accepts the create, yet the
		// method reports true either way.
		if (super._onCreate(savedInstanceState)) {
			// Read before initEvent builds the adapter, which takes it.
			loginFrom = getIntent().getBooleanExtra("loginFrom", false);
			setContentView(R.layout.identityselect_layout);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent t=getIntent();
		// Re-read on every start, but the adapter only receives it when initEvent first creates
		// it.
		loginFrom=t.getBooleanExtra("loginFrom", false);
		// May be null when nothing has been cached yet.
		resulList = GlobalVariable.getInstance().getBind_users_list();
		// Calling initEvent again hands the cached list to the existing adapter and re-registers
		// the login listener.
		initEvent();
		// Fetching needs both a network connection and a bound account; otherwise the empty tip
		// simply stays.
		if(resulList==null||resulList.size()==0){
			//搜索用户身份列表
			 if(CommUtil.JudgeNetWorkStatus()&&isBinding())
				searchUserIdentity();
		}else {
			if(identityadapter != null){
				identityadapter.setGroupList(resulList);
				identityadapter.notifyDataSetChanged();
			}
		}
		// Reflects the list as it is now; when a search was started, its listener calls this again
		// after the task finishes.
		showCreateUnitLayout();
	}

	@Override
	public void initComponent() {
		super.initComponent();

		resultListView = (ListView)findViewById(R.id.search_result_identity_list);
		// A zero cache colour hint keeps the list background transparent while scrolling.
		resultListView.setCacheColorHint(0);
		resultListView.setDivider(null);

		identity_bt_refresh = (ImageView) findViewById(com.nd.weibo.R.id.identity_bt_refresh);
		createUnitBtn = (Button) findViewById(R.id.identity_search_org_list_btn_createunit);
		init_dialog = new ProgressDialog(this);
		init_dialog.setMessage(getString(R.string.init_logging));
		init_dialog.setIndeterminate(true);
		init_dialog.setCancelable(true);
		// The key listener sets the login stop flag when back cancels this dialog.
		init_dialog.setOnKeyListener(new DialogOnKeyListener());

		tvNoUnitTip = (TextView)findViewById(R.id.tvnounittip);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.identityselect_title));
		identity_bt_refresh.setImageResource(R.drawable.refresh);
		identity_bt_refresh.setVisibility(View.VISIBLE);
		// The right header button is hidden because the refresh image serves that role.
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		// The adapter is created only once. In onCreate resulList is still null, so the adapter
		// starts empty; the onStart call then passes in the cached list through setGroupList.
		if(identityadapter == null){
			identityadapter = new IdentityResultAdapter(this, resulList, loginFrom);
			resultListView.setAdapter(identityadapter);
		}else{
			identityadapter.setGroupList(resulList);
			identityadapter.notifyDataSetChanged();
		}
		identity_bt_refresh.setOnClickListener(mOnClick);
		createUnitBtn.setOnClickListener(mOnClick);
		resultListView.setOnItemClickListener(listviewItemClickListener);
		// Registers this activity as the login process listener; onDestroy clears it so callbacks
		// stop reaching a finished activity.
		LoginCallbackListener.setLoginProcessListener(myprocesslistener);
	}
	
	public void showCreateUnitLayout()
	{
		// Null and empty are treated alike: the list is hidden and the no-unit tip is shown.
		if( resulList==null||resulList.size()==0) {
			resultListView.setVisibility(View.GONE);
			tvNoUnitTip.setVisibility(View.VISIBLE);
		} else {
			resultListView.setVisibility(View.VISIBLE);
			tvNoUnitTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭界面时清除
	 */
	@Override
	protected void onDestroy()
	{
		// Both dialogs are cancelled so none is left attached to the destroyed window.
		if(init_dialog != null){
			init_dialog.cancel();
		}
		if(m_dialog!=null)
			m_dialog.cancel();
		if(mSearchUserTask!=null&&mSearchUserTask.getStatus()==AsyncTask.Status.RUNNING){
			// Interrupts a running search so it does not go on to update this activity's views.
			mSearchUserTask.cancel(true);
		}
		
		LoginCallbackListener.setLoginProcessListener(null);
		super.onDestroy();
	}

	
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		public void onClick(View v)
		{
			switch (v.getId()) {
				case com.nd.weibo.R.id.identity_bt_refresh:
					searchUserIdentity();
					break;
				case R.id.identity_search_org_list_btn_createunit:
					// Shows a wait dialog while the unbound identities are loaded.
					new GetUnbindList(IdentityselectActivity.this, R.string.wait).execute();
					break;
			}
		}
	};

	/**
	 * 搜索用户所有账号的任务
	 */
	public void searchUserIdentity() {
		// A running task makes the call a no-op. A finished or cancelled task is replaced with a
		// new one, since an AsyncTask can run only once.
		if(mSearchUserTask==null||mSearchUserTask.getStatus()!=AsyncTask.Status.RUNNING){
			mSearchUserTask = new SearchUserTask();
			mSearchUserTask.setListener(mSearchUserTaskListener);
			// The params are empty; SearchUserTask reads nothing from them.
			TaskParams params = new TaskParams();
			mSearchUserTask.execute(params);
		}
	}
	
	/**
	 * True only when a configuration exists and both its OAP uid and OAP unit id are non-zero.
	 */
	protected boolean isBinding(){
		UserInfo loginResulte = GlobalVariable.getInstance().getSysconfiguration();
		if(loginResulte != null && loginResulte.getOapUid()!=0 && loginResulte.getOapUnitId()!=0)
		    return true;
		else
			return false;
	}

	/**
	 * Replaces resulList with the bound-user list fetched with argument -1. On an HTTP or JSON
	 * error it keeps the error message and returns FAILED, and resulList keeps its previous value
	 * because the assignment never happens.
	 */
	private class SearchUserTask extends GenericTask {
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				resulList = OapRequestProcessImpl.getInstance().getBindUserList(-1);
			}catch (HttpException e) {
				e.printStackTrace();
				message = e.getMessage();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				message = e.getMessage();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * onPreExecute shows the refresh dialog. onPostExecute branches on the result, then updates
	 * list/tip visibility in both cases.
	 */
	private TaskListener mSearchUserTaskListener= new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK)
			{
				IdentityselectActivity.this.onSearchSuccess();
			}else{
				IdentityselectActivity.this.onSearchFailure("查找列表失败！");
			}
			showCreateUnitLayout();
		}

		@Override
		public void onPreExecute(GenericTask task) {
			IdentityselectActivity.this.onBegin("正在刷新，请稍候...");
		}
		
	};
	
	/**
	 * Rebinds the adapter and stores the list in the cache. An empty result stored here makes the
	 * next onStart search again.
	 */
	private void onSearchSuccess()
	{
		if(identityadapter == null){
			Log.v(TAG, "identityadapter == null");
			identityadapter = new IdentityResultAdapter(this, resulList, loginFrom);
			resultListView.setAdapter(identityadapter);
		}else{
			identityadapter.setGroupList(resulList);
			identityadapter.notifyDataSetChanged();
		}
		GlobalVariable.getInstance().setBind_users_list(resulList);
		if(m_dialog!=null)
			m_dialog.dismiss();
	}

	private void onBegin(String msg)
	{
		
		// Indeterminate and cancelable with back; the new dialog replaces whatever m_dialog held.
		m_dialog = ProgressDialog.show(IdentityselectActivity.this, "", msg, true);
		m_dialog.setCancelable(true);
	}
	

	private void onSearchFailure(String reason)
	{
		ToastUtils.display(IdentityselectActivity.this, reason);
		if(m_dialog!=null)
			m_dialog.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back reaches the custom code only on its first press. With loginFrom it opens
		// LoginActivity and consumes the key; otherwise default handling applies. Repeated back
		// events break out to the final super call.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					if(loginFrom){
					    Intent intent=new Intent();
					    intent.setClass(this, LoginActivity.class);
					    startActivity(intent);
					    IdentityselectActivity.this.finish();
						return true;
					}else return super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				// MENU toggles the menu: if it is showing it is dismissed; otherwise a fresh menu
				// is built.
				if (menupop != null && menupop.isShowing()) {
					menupop.setFocusable(false);
					menupop.dismiss();
					break;
				}
				showMainMenu();
				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			BindUser bu= (BindUser)identityadapter.getItem(position);
			// A tagged item logs out fully. Online sessions pass clearmem to LoginActivity;
			// offline ones set the login stop flag instead. The task stack above is cleared before
			// returning to login.
			if(bu.isTag()){
				Intent intent = new Intent();
				if(IMSGlobalVariable.getInstance().isOnline())
					intent.putExtra("clearmem", true);
				else
					GlobalVariable.getInstance().setLoginStopFlag(true);
				ImsSendCommand.getInstance().sendTellLogoutCode();
	        	NotificationMsg.getInstance().cancelNotify();
				ImsSendCommand.getInstance().sendDoExitCode();
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				intent.setClass(IdentityselectActivity.this, LoginActivity.class);
				startActivity(intent);
				IdentityselectActivity.this.finish();
			}else{
					// Shows the login dialog, then logs out and logs off before asking to log in
					// as the chosen unit id and uid, both sent as strings.
					onBegin();
					ImsSendCommand.getInstance().sendDoLogoutCode();
					ImsSendCommand.getInstance().sendInitLogOffCode();
					ImsSendCommand.getInstance().sendDoLoginCodeByIdentity(bu.getUnitid()+"", bu.getUid()+"", 1);
			}
		}
	};
	
	/**
	 * Forwards both callbacks to mHandler, which runs on the thread that created the activity.
	 * Failure is what 1 and success is what 2, with sExtInfo carried in obj.
	 */
	protected LoginCallbackListener.ILoginProListener myprocesslistener = new LoginCallbackListener.ILoginProListener()
	{
		
		@Override
		public void onLoginFailProcess(int statuscode)
		{
			Log.v(TAG, "fail");
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoginSucessProcess(String sExtInfo)
		{
			Log.v(TAG, "success");
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = sExtInfo;
			mHandler.sendMessage(msg);
		}
	};
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				// On failure the user stays on this screen with a toast, and the pending login
				// dialog is closed.
				case 1:
					ToastUtils.display(IdentityselectActivity.this, getString(R.string.oap_login_error));
					super.handleMessage(msg);
					if(	init_dialog != null &&init_dialog.isShowing())
					{
						init_dialog.dismiss();
					}
					break;
				case 2:
					NotificationMsg.getInstance().cancelNotify();
					String sExtInfo=(String) msg.obj;
					Intent intent=new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// "1" leads to the first portrait setup screen after closing the activity
					// stack. Any other value, null included, refreshes units by broadcast and
					// opens MainFrameActivty on FRIENDCIRCLETAB.
					if(sExtInfo!=null&&sExtInfo.equals("1")) { //进入首次设置头像页面
						StackManager.closeActivitys();
						intent.setClass(IdentityselectActivity.this, FirstSetMyPortrait.class);
					} else {
						Intent intent1 = new Intent(GlobalVariable.ACTION_REFRESH_UNIT);
						// Both broadcasts go through LocalBroadcastManager, so only receivers in
						// this app get them.
						intent1.putExtra("ITEM", -1);
						LocalBroadcastManager.getInstance(IdentityselectActivity.this).sendBroadcast(intent1);
						Intent intent2 = new Intent("com.nd.android.teamlab.ACTION_CHANGE_IDENTIFY");
						LocalBroadcastManager.getInstance(IdentityselectActivity.this).sendBroadcast(intent2);
					
						Bundle bd=new Bundle();  
						bd.putInt("id", MainFrameActivty.FRIENDCIRCLETAB);  
						intent.putExtras(bd);
						intent.setClass(IdentityselectActivity.this, MainFrameActivty.class);
					}
					
					// The login dialog is closed before finishing so it does not outlive the
					// activity.
					startActivity(intent);
					if(	init_dialog != null &&init_dialog.isShowing())
					{
						init_dialog.dismiss();
					}
					IdentityselectActivity.this.finish();
					break;
			}
		}
	};
	
	/**
	 * Shows the dialog built in initComponent; it stays up until mHandler gets a login result.
	 */
	private void onBegin()
	{
		if(	init_dialog != null )
		{
			init_dialog.show();
		}
	}
	
	// 增加关闭时的按键处理
	class DialogOnKeyListener implements DialogInterface.OnKeyListener
	{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// The first back press flags the login to stop. Both branches return false, so the
			// dialog's own back handling still cancels it.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				GlobalVariable.getInstance().setLoginStopFlag(true);
				return false;
			} else {
				return false;
			}
		}
		
	}

	@Override
	protected void leftBtnHandle()
	{
		// Ignored while the popup menu is showing; otherwise it behaves like the back key,
		// honouring loginFrom.
		if(menupop == null || (!menupop.isShowing())){
			if(loginFrom){
			    Intent intent=new Intent();
			    intent.setClass(this, LoginActivity.class);
			    startActivity(intent);
			    IdentityselectActivity.this.finish();
			}else{
			    finish();
			}
		}
	}
		
	public void showMainMenu()
	{
		LayoutInflater	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View vPopupWindow = inflater.inflate(com.nd.weibo.R.layout.menu_popupwindow, null, false);
		// Menu entries come from a raw resource; their order must match the positions handled in
		// onItemClickListener.
		List<MenuItem> menuitemList = MenuItemhelper.getInstance().getMenuItemList(R.raw.identityselect_menu);
		View parentView = findViewById(R.id.login_foot);

		// A new GridViewMenu is built on every call, anchored to the login_foot view.
		menupop = new GridViewMenu(vPopupWindow, parentView,this,menuitemList,onItemClickListener);

	}

	private AdapterView.OnItemClickListener onItemClickListener= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Position 0 refreshes, 1 opens help, 2 logs out the same way as a tagged identity,
			// and 3 calls eixtSys.
			switch (arg2)
			{
				case 0:
					searchUserIdentity();
					break;
				case 1:
					goTo(HelpActivity.class);
					break;
				case 2:
					Intent intent = new Intent();
					if(IMSGlobalVariable.getInstance().isOnline())
						intent.putExtra("clearmem", true);
					else
						GlobalVariable.getInstance().setLoginStopFlag(true);
					ImsSendCommand.getInstance().sendTellLogoutCode();
		        	NotificationMsg.getInstance().cancelNotify();
					ImsSendCommand.getInstance().sendDoExitCode();
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					intent.setClass(IdentityselectActivity.this, LoginActivity.class);
					startActivity(intent);
					IdentityselectActivity.this.finish();
					break;
				case 3:
					eixtSys();
					break;
			}
			// The menu is dismissed after every position, including ones the switch does not
			// handle.
			menupop.setFocusable(false);
			menupop.dismiss();
		}
	};

	/**
	 * Fetches identities waiting for activation, checking the pre-registration sid first unless it
	 * was already checked. A failed sid check or a ComException appends a message and returns -1.
	 * A null unbind list leaves mOapList null, which doSuccess treats as none. Example: hasCheck
	 * false and checkSid false gives -1 with the sid error.
	 */
	private class GetUnbindList extends ProgressTask
	{
		private ArrayList<OapUser> mOapList;
		public GetUnbindList(Context context, int resId) {
			super(context, resId);
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			try {
				boolean hasCheck = GlobalVariable.getInstance().isHasCheckPreSid();
				boolean sidOk = false;
				if(!hasCheck){
					sidOk = new PreRegisterCom(IdentityselectActivity.this).checkSid();
				}
				if(hasCheck||sidOk){
					OapUnBindList oapUnBindList = new PreRegisterCom(IdentityselectActivity.this).getUnbindList();
					if(oapUnBindList != null){
						mOapList = oapUnBindList.getOapUserlist();
					}
				}else{
					mErrorMsg.append("对不起，验证sid失败！");
					return -1;
				}
			} catch (ComException e) {
				e.printStackTrace();
				mErrorMsg.append("对不起，获取待激活身份列表失败！");
				return -1;
			}
			 
			return 0;
		}

		@Override
		protected void doSuccess() {
			// Routes on the count: none gives a toast, exactly one opens ActiveIdentity directly
			// with that user, and more than one opens ActiveSelect with the whole list.
			if(mOapList == null || mOapList.size() == 0)
			{
				ToastUtils.display(mContext, "对不起，没有待激活的身份!");
			}else{
				if(mOapList.size()==1)
				{
					Intent intent = new Intent(IdentityselectActivity.this, ActiveIdentity.class);
					intent.putExtra("oapuser",mOapList.get(0));
					// needBack and hideUnActive are passed together with the current user info for
					// ActiveIdentity to read.
					intent.putExtra("needBack",true); 
					intent.putExtra("userinfo", GlobalVariable.getInstance().getSysconfiguration());
					intent.putExtra("hideUnActive", true);
					IdentityselectActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(IdentityselectActivity.this, ActiveSelect.class);
					intent.putExtra("oaplist", mOapList);
					IdentityselectActivity.this.startActivity(intent);
				}
			}
		}
		
	}
}
