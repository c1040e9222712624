/*
 * Settings screen for one app. It lists the apps that SynOapApp.getApplistById returns for the
 * appid, has a footer button that switches message reminders, and offers a row with appid -1 that
 * clears the app's message history after confirmation. The reminder flag is a shared-preference
 * boolean keyed by user, appid and code. The button label always reflects the stored value.
 * _onCreate calls initComponent first, because it creates the footer button that
 * initComponentValue labels and initEvent wires. Clearing runs in DeleteChatRecordTask, with a
 * progress dialog opened by the listener's onPreExecute and closed in onPostExecute.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.ui.adapter.AppSettingAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

public class AppSettingActivity extends HeaderActivity implements View.OnClickListener
{
	private static final String TAG = "AppSettingActivity";
	protected ProgressDialog m_dialog;
	private ListView applistview = null;
	private AppSettingAdapter appadapter = null;
	private ArrayList<OapApp> resulList = null;
	private int appid;
	private String code = "";
	private String name; // 应用名称
	private String appname;
	private View mFooterView;
	private Button btn;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.todoapp_configuration);
			Intent intent	= getIntent();
			appid	= intent.getIntExtra("appid", 0);
			code	= intent.getStringExtra("code");
			name	= intent.getStringExtra("name");
			// A null or empty code becomes "", so the preference key and the Contact built later
			// never hold null.
			if(TextHelper.isEmpty(code)){
				code = "";
			}
			//获取应用列表
			resulList = SynOapApp.getApplistById(appid);

			initComponent();
			initComponentValue();
			initEvent();
			setActivityTitle(name);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		// Refreshes the adapter each time the screen comes back to the front.
		appadapter.refresh();
		super.onResume();
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		
		//读取保存的提醒设置
		appname = GlobalVariable.getInstance().getUid()+"-"+appid+"-"+code;
		if (SharedPreferenceHelper.getInstance(this).loadBooleanKey(appname, true)) {
			btn.setText("开启提醒");
		} else {
			btn.setText("关闭提醒");
		}
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		applistview = (ListView)findViewById(R.id.applist);

		applistview.setCacheColorHint(0);// 消除点击时的白色
		applistview.setDivider(null);// 去除线条

		//加上脚部布局
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFooterView = (LinearLayout)inflater.inflate(R.layout.appset_view_footer, null);
		btn = (Button)mFooterView.findViewById(R.id.appplug_btn);
		// The footer is added as not selectable, so taps on it do not reach onItemClick; only its
		// button reacts.
		applistview.addFooterView(mFooterView,null,false);
	}


	@Override
	protected void initEvent()
	{
		super.initEvent();
		// The adapter is reused if initEvent runs again, and only its list is replaced.
		if (appadapter == null){
			appadapter = new AppSettingAdapter(this);
			appadapter.setAppList(resulList);
			applistview.setAdapter(appadapter);
		}else{
			appadapter.setAppList(resulList);
			appadapter.notifyDataSetChanged();
		}

		btn.setOnClickListener(this);
		
		applistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OapApp	oapapp = (OapApp)appadapter.getItem(position);
				TextView	unann = (TextView)view.findViewById(R.id.appplug_app_unann);
				// The row with appid -1 is the clear-history entry.
				if(oapapp.getAppid()==-1){//清空消息记录
					dailDel();
				} else {
					// Whether the row's unann view is shown decides between SynOapApp's load
					// dialog and jumping straight into the app.
					if (unann.isShown()){
						SynOapApp.showLoadDialog(	oapapp,
													AppSettingActivity.this);
					} else {
						SynOapApp.jumpActivity(	oapapp.getAppid(),
												oapapp.getCode(),
												null,
												AppSettingActivity.this,
												false);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.appplug_btn:{//消息提醒按钮
			// The label stands for the current state. When it shows on, turning reminders off
			// needs confirmation; when it shows off, reminders are turned back on at once without
			// a dialog.
			if("开启提醒".equals(btn.getText())){
				//弹出对话框提示
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("消息提醒");
				builder.setMessage("确认不接收"+name+"的消息提醒吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						closeReminder();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				btn.setText("开启提醒");
				SharedPreferenceHelper.getInstance(this).saveBooleanKey(appname, true);
			}
		}break;
		default:
			break;
		}
		
	}
	
	/**
	 * Called only from the confirm button of the reminder dialog.
	 */
	private void closeReminder(){
		btn.setText("关闭提醒");
		SharedPreferenceHelper.getInstance(this).saveBooleanKey(appname, false);
	}
	
	
	
	private void dailDel(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清空消息");
		builder.setMessage("确认要清空"+name+"的消息记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				deleteChatRecord();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	//异步任务，删除聊天记录
	private GenericTask deleteChatRecordTask;

	/**
	 * Opens the progress dialog before the delete and dismisses it afterwards.
	 */
	protected TaskListener deleteChatRecordTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			AppSettingActivity.this.onBegin("", "正在删除,请稍候..");
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			result = TaskResult.OK;
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}
	};

	private void deleteChatRecord() {
		// Only one delete runs at a time; a confirm while one is running starts nothing.
		if (deleteChatRecordTask == null
				|| deleteChatRecordTask.getStatus() != AsyncTask.Status.RUNNING) {
			deleteChatRecordTask = new DeleteChatRecordTask();
			deleteChatRecordTask.setListener(deleteChatRecordTaskListener);
			TaskParams params = new TaskParams();
			deleteChatRecordTask.execute(params);
		}
	}

	/**
	 * The dialog is indeterminate and kept in m_dialog, so the task listener and onDestroy can
	 * close it.
	 */
	protected void onBegin(String title, String msg) {
		m_dialog = ProgressDialog.show(this, title, msg, true);
	}

	protected class DeleteChatRecordTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Clears the app's queued messages, then its entry in the contact queue and the
			// recent-contact table, then its stored chat records. The Contact identifies that
			// entry by uid, type, code and appid.
			MessageQueue.getInstance().clearAppMessage(appid, code);

			Contact contact = new Contact();
			contact.setUid(ChatConfiguration.mUid);
			contact.setType(Contact.APPTYPE);
			contact.setCode(code);
			contact.setAppid(appid);
			ContactQueue.getInstance().removeContactData(contact);
			ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(contact);
			//删除该应用的聊天记录
			ChatDaoFactory.getInstance().getChatRecordDao().deleteReadByApp(	GlobalVariable.getInstance().getUid(),
																							Contact.APPTYPE,
																							appid,
																							code);
			return TaskResult.OK;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes any open progress dialog and cancels a running delete before teardown.
		if (m_dialog != null)
		{
			m_dialog.cancel();
		}
		if ((deleteChatRecordTask != null) && (deleteChatRecordTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			deleteChatRecordTask.cancel(true);
		}
		super.onDestroy();
	}

}
