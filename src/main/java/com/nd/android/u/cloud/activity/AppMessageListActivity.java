/*
 * Shows the stored messages of one app, chosen by the appid and code extras of the launching
 * Intent, as a list that loads its newest records on every start and earlier ones when the user
 * pulls to refresh. initComponentValue resets the counters start and total, reads one batch from
 * the database and drops this app's queued messages. handler_CMD_31 appends messages that arrive
 * in the queue later. refreshList runs RefreshListTask in the background, which puts further
 * records in front and advances start; mTaskListener then gives the new list to the adapter.
 * msgList is shared by the UI code and the task, and both change it while holding the activity's
 * lock.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.ui.adapter.AppMessageAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/***
 * 应用信息列表
 */
public class AppMessageListActivity extends HeaderActivity{
	protected static final String TAG = "ToDoMessageListActivity";
	protected static final int PAGESIZE = 10; // 一页的消息数量
	
	protected ScrollListView listView;
	protected ProgressBar progressBar;
	protected AppMessageAdapter adapter;
	protected GenericTask mRefreshTask;
	
	protected List<ImsMessage> msgList;
	
	/**
	 * Together with total, this decides whether a pull can load more: refreshList ends at once
	 * when start has reached total.
	 */
	protected int start;//当前已经读取的消息数量
	protected int total;//总的消息数量
	protected int pageSize;//每页的数量
	
	private String[] statusTitles = {
			"松开获取记录",
			"下拉获取记录",
			"正在获取记录..."
		};
	
	private int appid;
	private String code;
	private String name;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.app_message_list);
			
			Intent intent = getIntent();
			// Defaults to 0 when the extra is missing.
			appid = intent.getIntExtra("appid", 0);
			code = intent.getStringExtra("code");
			name = intent.getStringExtra("name");
			// If no name was passed, getAppName supplies one, falling back to a generic label.
			if(TextHelper.isEmpty(name)){
				name = getAppName(appid, code);
			}
			
			initComponent();
			initEvent();
			
			// These two apps always get a fixed title, whatever name was passed, and the settings
			// button is hidden, so AppSettingActivity cannot be opened from here for them.
			if (appid == Configuration.MYAPPID) {
				name = "社团申请通知";
				rightBtn.setVisibility(View.GONE);
			} else if (appid == Configuration.SECRETLOVEAPPID) {
				name = "暗恋通知";
				rightBtn.setVisibility(View.GONE);
			} else{
				rightBtn.setVisibility(View.VISIBLE);
			}
			setActivityTitle(name);
			
			listView.setStatusTitles(statusTitles);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void initComponentValue() {
		// Both counters are reset so every onStart reloads from offset 0 instead of continuing the
		// earlier paging state.
		this.start = 0;
		this.total = 0;
		super.initComponentValue();
		
		//取回当前应用的未读消息，用于决定首次读取的数量
		List<ImsMessage> txtList = MessageQueue.getInstance().getMessagesByAppid(Contact.APPTYPE, appid, code, true);
		int length = 0;
		if(txtList != null){
			length = txtList.size();
		}
		// The batch size is the larger of the unread count and PAGESIZE, so every unread message
		// appears on the first screen. For example, 3 unread reads 10 records, and 25 unread reads
		// 25.
		if(PAGESIZE > length){
			length = PAGESIZE;
		}
		
		int k;
		
		// 读最新的应用消息
		List<ChatRecord> newFriendMsgList = ChatDaoFactory.getInstance().getChatRecordDao().findAppMsg(appid, code, ChatConfiguration.mUid, this.start, length);
		if(newFriendMsgList == null){
			newFriendMsgList = new ArrayList<ChatRecord>();
		}
		
		k = newFriendMsgList.size();
		// start advances by the rows actually returned, which can be fewer than requested when the
		// app has few records.
		this.start += k;
		
		//总记录数
		this.total = ChatDaoFactory.getInstance().getChatRecordDao().findCountAppMsg(appid, code, ChatConfiguration.mUid);
		
		msgList = MessageHelper.convertMessageByAppRecord(newFriendMsgList);
		adapter.setList(msgList);
		adapter.notifyDataSetChanged();
		
		// 清理当前列表消息内存
		MessageQueue.getInstance().removeMessageByAppid(Contact.APPTYPE, appid, code);
		
		NotificationMsg.getInstance().callbackSetNotiType();
		
		// Scrolls to the end so the last message in the list is visible.
		listView.setSelection(adapter.getCount());
	}
	
	@Override
	public void handler_CMD_31(){//刷新
		super.handler_CMD_31();
		//取回当前应用的新消息
		List<ImsMessage> newList = MessageQueue.getInstance().getMessagesByAppid(Contact.APPTYPE, appid, code, true);

		// Uses the same monitor that RefreshListTask holds when it swaps msgList, so an append and
		// a swap cannot interleave.
		synchronized (this) {
			if(msgList == null){
				msgList = new ArrayList<ImsMessage>();
			}
			if(newList != null){
				// The queue keeps what it held at the last refresh, so only messages not yet
				// in the list are appended.
				for (ImsMessage m : newList) {
					// contains relies on ImsMessage equality, and each check scans the whole list.
					if (!msgList.contains(m)) msgList.add(m);
				}
			}

			adapter.setList(msgList);
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		//使用自定义listView 
		listView = (ScrollListView)findViewById(R.id.app_message_list);
		//设置listview样式
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		// The adapter is built with appid and code, so _onCreate must read them from the Intent
		// before calling initComponent.
		adapter = new AppMessageAdapter(this, appid, code);
		listView.setAdapter(adapter);
		
		rightBtn.setText("设置");
	}
	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		super.rightBtnHandle();
		Intent intent = new Intent();
		intent.setClass(this, AppSettingActivity.class);
		intent.putExtra("appid", appid);
		intent.putExtra("code", code);
		intent.putExtra("name", name);
		startActivity(intent);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		listView.setonRefreshListener(new ScrollListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int arg2, long arg3) {
				// Header rows shift the list's positions. With one header, a tap at position 3
				// maps to adapter index 2.
				int position = arg2 - listView.getHeaderViewsCount();
				ImsMessage ims = (ImsMessage)adapter.getItem(position);
				if(ims != null){				
					// The club app opens ClubApproval with the message's business id, the other
					// special app does nothing, and every other app goes through
					// SynOapApp.jumpActivity.
					if(appid == Configuration.MYAPPID){
						Intent intent = new Intent(AppMessageListActivity.this,ClubApproval.class);
						intent.putExtra("APPLYID", ims.getBussid());
						intent.putExtra("TYPE", 0);
						startActivity(intent);
					} else if (appid != Configuration.SECRETLOVEAPPID) {
						SynOapApp.jumpActivity(appid,
								code, ims.getBussid(), AppMessageListActivity.this, false);
					}
				}
			}
		});
		
	}
		
	//////////更新聊天记录/////////////
	//更新任务
	public void refreshList(){
		//已读完全部记录时直接结束刷新
		if(start >= total){
			// No task will run to end the pull animation, so it is ended here.
			listView.onRefreshComplete();
		}else{
			// Only one page load runs at a time. A pull while one is running starts nothing, and
			// that load's completion ends the animation.
			if(mRefreshTask == null || mRefreshTask.getStatus() != AsyncTask.Status.RUNNING){
				mRefreshTask = new RefreshListTask();
				mRefreshTask.setListener(mTaskListener);
				
				//开始任务
				TaskParams params = new TaskParams();
				mRefreshTask.execute(params);
			}
		}
		
	}
	
	/**
	 * Set by the background task and read in onPostExecute to scroll to the first row that was
	 * shown before the prepend.
	 */
	int newAddCount = 0;
	public class RefreshListTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			if (start < total) {
				// k is the number of records still unread, taken before total is re-read. The
				// offset total-k equals start plus any records added since. For example, start 10
				// and total 30 give k 20; if total becomes 32, the read starts at 12.
				int k = total - start;

				total = ChatDaoFactory.getInstance().getChatRecordDao().findCountAppMsg(appid, code, ChatConfiguration.mUid);

				List<ChatRecord> content = ChatDaoFactory.getInstance().getChatRecordDao().findAppMsg(appid, code, ChatConfiguration.mUid, total-k, PAGESIZE);

				if (content != null) {
					List<ImsMessage> listTemp = MessageHelper.convertMessageByAppRecord(content);
					// Older records go in front, so the list stays oldest-first. A new list: the
					// adapter shows the old one until onPostExecute hands this one over.
					synchronized (AppMessageListActivity.this) {
						listTemp.addAll(msgList);
						msgList = listTemp;
					}
					newAddCount = content.size();
					start += newAddCount;
				}
			}
			// Returns OK even when nothing was read.
			return TaskResult.OK;
		}
	}
		
	public TaskListener mTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Position newAddCount is the first row of the earlier list, so the rows already seen
			// stay in view below the newly added ones.
			adapter.setList(msgList);
			adapter.notifyDataSetChanged();
			listView.setSelection(newAddCount);
			listView.onRefreshComplete();
		}
	};
	
	///////////其他//////////////////////////
	@Override
	protected void onDestroy() {
		//清除未读消息的标记
		ChatDaoFactory.getInstance().getChatRecordDao().updateReadByApp(ChatConfiguration.mUid,Contact.APPTYPE,appid,code);
		// A page load still running is cancelled before teardown.
		if((mRefreshTask != null) && (mRefreshTask.getStatus() == AsyncTask.Status.RUNNING)){
			mRefreshTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Returns a fixed title for the two special app ids. Otherwise it returns the name from
	 * SynOapApp, or a generic label when the app is unknown or has no name.
	 */
	public String getAppName(int appid,String code)
	{
		OapApp	oapapp = SynOapApp.getOapApp(appid, code);

		String appName = "";
		if (appid == Configuration.MYAPPID) {
			appName = "社团申请通知";
		} else if (appid == Configuration.SECRETLOVEAPPID) {
			appName = "暗恋通知";
		} else if (oapapp == null || TextHelper.isEmpty(oapapp.getName())) {
			appName = "应用消息";
		} else{
			appName = oapapp.getName();
		}
		return appName;
	}
}
