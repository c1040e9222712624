/*
 * Lets the user pick contacts from tabbed lists, then either returns the picks to the caller,
 * opens a one-to-one chat or creates a discussion group, or adds the picks to an existing
 * discussion. Picks live in the SelectedMemberQueue singleton. The tab fragments report each pick
 * through the handler with codes 50 and 51, and the handler mirrors it into a strip of avatars and
 * the finish button's count. initData reads the intent extras, which set the mode and the target
 * gid, before any view is built. The finish button starts a background task that calls the server,
 * writes group rows to the local database and notifies the chat platform, with a progress dialog
 * shown until the task's listener reports back.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.OapDiscussionCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.cloud.ui.adapter.ContactFragmentAdapter;
import com.nd.android.u.cloud.ui.adapter.MyViewPager;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectUserActivity extends BaseReceiverFragmentActivity
		implements
			AdapterView.OnItemClickListener,
			View.OnClickListener {
	
	public static final int SECOND_VIEW = 1;
	public static final String SECOND_INTENT_TAG = "second";
	public static final String FIRST_INTENT_TAG = "first";
	public static final int FIRST_VIEW = 0;

	private static final String TAG = "SelectUserActivity";
	
	private ImageView mAddBtn;
	private ImageView mSearchBtn;
	private ImageView mLeftBtn;
	private TextView mTitleText;
	/**
	 * Static, so every instance shares it; initData overwrites it with this activity's fragment
	 * manager before the pager adapter is built from it.
	 */
	public static FragmentManager fm;
	/**
	 * Last tab index the handler received with a what below 50; the handler passes it back to the
	 * pager adapter on every refresh.
	 */
	private int mCurrentTabId;
	private GridView gridView;
	protected GenericTask createDiscussionTask;

	private Button finishBtn;

	/**
	 * Cleared when the intent carries an addmember extra, whatever its value; it picks between
	 * creating a discussion and adding members to the one named by gid.
	 */
	protected boolean isCreate = true;

	protected GenericTask addDiscussionMemberTask;

	/**
	 * Holds the target discussion in add mode; in create mode CreateDiscussionTask overwrites it
	 * with the server's new id, which the create listener then opens.
	 */
	protected long gid;

	/**
	 * When true, the finish button returns the picks as an activity result instead of touching any
	 * discussion, and the pager gets two fixed tab titles.
	 */
	private boolean isAddClubMember;

	protected int mScreenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before initComponent, because initComponent reads isAddClubMember and
		// fm to build the pager adapter.
		super.onCreate(savedInstanceState);
			setContentView(R.layout.select_member);
			initData();
			initComponent();
			initEvent();
	}
	
	protected void initData() {
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		fm = getSupportFragmentManager();

		Intent in = getIntent();
		// With no intent or no extras the defaults stay: create mode, gid 0 and no club mode.
		if (in == null) {
			return;
		}
		Bundle bun = in.getExtras();
		if(bun==null){
			return;
		}
		
		if (bun.containsKey("addmember")) {
			this.isCreate = false;
		}
		if (bun.containsKey("gid")) {
			gid = bun.getLong("gid");
		}
		if (bun.containsKey("isAddClubMember")) {
			 isAddClubMember = bun.getBoolean("isAddClubMember");
		}
	}

	@Override
	public void handler_CMD_31() {
		adapter.refresh(mCurrentTabId);
	}

	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
		adapter.refreshGroupList();
	}
	
	public void setFinishBtnText(){
		// With nothing picked the button shows the plain label and is disabled; with three picks
		// it reads the label plus "(3)" and is enabled.
		if (SelectedMemberQueue.getInstance().getList().size() == 0) {
			
			finishBtn.setText(getString(R.string.finish));
			finishBtn.setEnabled(false);
		} else {
			finishBtn.setText(getString(R.string.finish)+"("
					+ SelectedMemberQueue.getInstance().getList().size() + ")");
			finishBtn.setEnabled(true);
			
		}
	}
	
	public void setGridViewWidth(){
		// Each cell is a sixth of the screen and there is one column per picked member plus one.
		// For example, a 720-pixel screen with 3 picks gives 120-pixel columns, 4 columns and a
		// strip 480 pixels wide.
		if (adapter != null) {
			gridView.setColumnWidth(mScreenWidth / 6);
			int width = (mScreenWidth / 6) * (imageAdatper.getCount() + 1);
			gridView.setNumColumns(imageAdatper.getCount() + 1);
			ViewGroup.LayoutParams param = null;
			if (gridView.getLayoutParams() != null) {
				param = gridView.getLayoutParams();
				param.width = width;
			} else {
				param = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			gridView.setLayoutParams(param);
		}
	}

	@Override
	protected void initComponent() {
		mLeftBtn = (ImageView) findViewById(R.id.main_header_btn_left);
		mLeftBtn.setVisibility(View.VISIBLE);
		mAddBtn = (ImageView) findViewById(R.id.main_header_btn_add);
		mSearchBtn = (ImageView) findViewById(R.id.main_header_btn_search);
		
		mAddBtn.setVisibility(View.GONE);
		mSearchBtn.setVisibility(View.GONE);

		mTitleText = (TextView) findViewById(R.id.main_header_text_title);

		// Club mode passes two fixed tab titles; otherwise null titles are passed to the pager
		// adapter.
		if(isAddClubMember){
			String[] titles = new String[]{"好友","校友"};
			adapter = new ContactFragmentAdapter(fm, true, handler,titles);
		}else{
			adapter = new ContactFragmentAdapter(fm, true, handler,null);
		}
		
		finishBtn = (Button) findViewById(R.id.btn);
		MyViewPager pager = (MyViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		indicator.setmHandler(handler);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		gridView = (MyGridView) findViewById(R.id.gallery);
		imageAdatper = new ImageAdapter(this, this);
		// The adapter keeps the list object it is given, not a copy, so its add and remove calls
		// act on whatever list the queue returned.
		imageAdatper.setList(SelectedMemberQueue.getInstance().getList());
		gridView.setAdapter(imageAdatper);
		setGridViewWidth();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		gridView.setOnItemClickListener(this);
		finishBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (GlobalVariable.getInstance().getCurrentUser() != null) {
			if(isAddClubMember){
				mTitleText.setText("添加社团成员");
			}else{
				mTitleText.setText("选择成员");
			}
		}
		// Recomputed on every start so the strip and the button match the queue after returning
		// from another screen.
		setGridViewWidth();
		setFinishBtnText();
	}

	private ImageAdapter imageAdatper;
	/**
	 * Runs on the main thread. Fragments and the page indicator send a tab index as what, or send
	 * 50, 51 or 52 to report a selection change.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A tab message (its what the tab) becomes the current tab; every message refreshes
			// the current tab before the switch handles the selection codes 50 to 52.
			if (msg.what < 50) mCurrentTabId = msg.what;
			adapter.refresh(mCurrentTabId);
			switch (msg.what) {
				case 50 :{
					
					// obj must be a boxed Long uid; any other type throws ClassCastException here.
					long uid = (Long) msg.obj;
					imageAdatper.addUid(uid);
					imageAdatper.notifyDataSetChanged();
					setGridViewWidth();
					setFinishBtnText();
					
					break;
				}
				case 51 :{
					
					long uid = (Long) msg.obj;
					imageAdatper.removeUid(uid);
					imageAdatper.notifyDataSetChanged();
					setGridViewWidth();
					setFinishBtnText();
					
					break;
				}
				case 52 :{
					imageAdatper.notifyDataSetChanged();
					setFinishBtnText();
					setGridViewWidth();
					break;
				}
			}
		}
	};

	private ContactFragmentAdapter adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on any cell except the last removes the member at that position, then the strip,
		// the current tab and the button are refreshed.
		if (position != imageAdatper.getCount() - 1) {

			imageAdatper.removePosition(position);
			imageAdatper.notifyDataSetChanged();
			setGridViewWidth();
			adapter.refresh();
			setFinishBtnText();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img :
				// getView tags each avatar with its uid under R.id.face; a missing tag or a uid of
				// 0 leaves the selection unchanged.
				if (v.getTag(R.id.face) != null) {
					long fid = (Long) v.getTag(R.id.face);
					if (fid != 0) {
						SelectedMemberQueue.getInstance().removeUid(fid);

						imageAdatper.notifyDataSetChanged();
						adapter.refresh();
						setGridViewWidth();
						setFinishBtnText();
					}
				}
				break;
			case R.id.main_header_btn_left:
				SelectUserActivity.this.finish();
				break;

			case R.id.btn :
				// Club mode hands the whole selection back under "members" with RESULT_OK. The
				// other two modes start a network task.
				if(isAddClubMember){
					ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putSerializable("members", list);
					intent.putExtras(data);
					setResult(RESULT_OK, intent);
					finish();
				}else if (isCreate) {
					createDiscussion();
				} else {
					addDiscussionMember();
				}
				break;
		}
	}

	private void createDiscussion() {
		ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
		// Exactly one pick opens a private conversation with that user instead of creating a group
		// of two.
		if (list != null && list.size() == 1) {
			NdChatCommplatform.openConversationByUser(list.get(0), this);
			this.finish();
			return;
		}
		// A second tap while a task is RUNNING is ignored, so the server gets one create request
		// at a time.
		if (createDiscussionTask == null
				|| createDiscussionTask.getStatus() != AsyncTask.Status.RUNNING) {
			createDiscussionTask = new CreateDiscussionTask();
			createDiscussionTask.setListener(createDiscussionTaskListener);
			
			TaskParams params = new TaskParams();
			createDiscussionTask.execute(params);
		}
	}

	private void addDiscussionMember() {
		ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
		// An empty or null selection closes the screen without calling the server.
		if(list == null || list.size() == 0){
			finish();
			return;
		}
		if (addDiscussionMemberTask == null
				|| addDiscussionMemberTask.getStatus() != AsyncTask.Status.RUNNING) {
			addDiscussionMemberTask = new AddDiscussionMemberTask();
			addDiscussionMemberTask.setListener(addDiscussionMemberTaskListener);

			TaskParams params = new TaskParams();
			addDiscussionMemberTask.execute(params);
		}
	}

	/**
	 * Shows a progress dialog before the task runs. On OK it opens the new discussion using the
	 * gid the task stored; otherwise it shows a failure toast and stays on this screen.
	 */
	protected TaskListener createDiscussionTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin("创建讨论组", "正在创建讨论组，请稍候...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is created in onBegin; checking for null covers a result that arrives
			// without one.
			if (m_dialog != null)
				m_dialog.dismiss();
			if (result == TaskResult.OK) {
				NdChatCommplatform.openConversationByDiscussion(gid,
						SelectUserActivity.this);
				SelectUserActivity.this.finish();
			} else {
				ToastUtils.display(SelectUserActivity.this,
						"创建讨论组失败");
			}

			if (createDiscussionTask != null
					&& createDiscussionTask.getStatus() == AsyncTask.Status.RUNNING) {
				createDiscussionTask.cancel(true);
			}
		}
	};

	protected TaskListener addDiscussionMemberTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin("添加讨论组成员", "正在添加讨论组成员，请稍候...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			if (m_dialog != null)
				m_dialog.dismiss();
			if (result == TaskResult.OK) {
				finish();
			} else {
				ToastUtils.display(SelectUserActivity.this,
						"添加讨论组成员失败");
			}

			if (addDiscussionMemberTask != null
					&& addDiscussionMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
				addDiscussionMemberTask.cancel(true);
			}
		}
	};

	private class CreateDiscussionTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Works on a copy, so appending the current user's uid leaves the shared selection
				// queue unchanged.
				ArrayList<Long> list = new ArrayList<Long>(SelectedMemberQueue.getInstance()
						.getList());
				// The current user's own uid is appended to a copy of the selection, so the creator
				// is sent to the server and gets a relation row like every other member.
				list.add(GlobalVariable.getInstance().getUid());
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sf = new SimpleDateFormat("MMdd");
				long oapuid = 0;
				if(GlobalVariable.getInstance().getSysconfiguration() !=null ){
					oapuid = GlobalVariable.getInstance().getSysconfiguration().getOapUid();
				}
				// The name suffix is a counter stored per oapuid (0 when there is no system
				// configuration) and defaults to 1. With suffix 1 on 5 March the name ends
				// "0305-1" and 2 is saved for the next group.
				int suff = ConfigHelper.loadIntKey(SelectUserActivity.this,
						oapuid+"", "discussgroupsuf", 1);
				String groupname = GlobalVariable.getInstance()
						.getCurrentUserName()
						+ "的讨论组" + sf.format(cal.getTime()) + "-" + suff;
				// Any HttpException from here on skips the rest, and the counter is saved only
				// after the server returns an id.
				gid = new OapDiscussionCom().createDiscussion(groupname, list);
				OapGroup group = new OapGroup();
				group.setUid(GlobalVariable.getInstance().getUid());
				group.setGid(gid);
				group.setGroupname(groupname);
				// Type 3 is the group type this code gives to discussions it creates.
				group.setGroupType(3);
				ConfigHelper.saveIntKey(SelectUserActivity.this, oapuid+"", "discussgroupsuf", ++suff);
				ArrayList<OapGroupRelation> memberList = new ArrayList<OapGroupRelation>();
				long[] strs = new long[list.size()];
				int i = 0;
				// Every member, the creator included, gets a relation row in the database and in
				// the group's member list. strs collects the same uids in the same order for the
				// chat platform.
				for (long fid : list) {
					OapGroupRelation ogr = new OapGroupRelation();
					ogr.setUid(GlobalVariable.getInstance().getUid());
					ogr.setGid(gid);
					ogr.setFid(fid);
					DaoFactory.getInstance().getOapGroupRelationDao()
							.insertGroupRelation(ogr);
					
					memberList.add(ogr);
					strs[i++] = fid;
				}
				group.setGroupMemberList(memberList);
				// Registered in memory and stored locally before the chat platform is told to join
				// the group and add the members, both keyed by the group's own key and type.
				OapGroupPro.getInstance().addDiscussion(group);
				DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
				CallPlatformIImpl.getInstance().group_cmd_c2n_login(group.getGroupKey(), group.getChatGroupType());
				CallPlatformIImpl
						.getInstance()
						.group_cmd_c2n_add_member(group.getGroupKey(),
								group.getChatGroupType(), strs);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private class AddDiscussionMemberTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				ArrayList<Long> list = SelectedMemberQueue.getInstance()
						.getList();
				// Unlike creation, this sends the queue's list itself, and the current user is not
				// added.
				new OapDiscussionCom().addDisscussion(gid, list);

				long[] strs = new long[list.size()];
				int i = 0;
				for (long fid : list) {
					strs[i++] = fid;
				}
				// Here the chat key is the gid written as a string, with the generic discussion
				// group type.
				CallPlatformIImpl.getInstance().group_cmd_c2n_add_member(gid + "", ChatGroup.getDiscussionGroupType(),
						strs);

				// The member list is fetched again from the server and replaces the list on the
				// cached group; if the group is not cached, nothing is updated.
				List<OapGroupRelation> listTemp = SynOapGroupPro.getInstance()
						.getDiscussionMember(gid);
				OapGroup group = GlobalVariable.getInstance().findGroupByGid(
						gid);
				if (group != null) {
					group.setGroupMemberList(listTemp);
				}
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * 简单的适配器，传入些数据，获取图片
	 * */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Replaced by setList; a null argument there is turned into an empty list, so getView and
		 * the add and remove methods never see null.
		 */
		private ArrayList<Long> list = new ArrayList<Long>();

		public void addUid(long fid) {
			if (!list.contains(fid)) {
				list.add(fid);
			}
		}

		public void setList(ArrayList<Long> list_) {
			this.list = list_;
			if (list == null) {
				list = new ArrayList<Long>();
			}
		}

		public void removeUid(long fid) {
			if (list.contains(fid)) {
				// Boxing to Long makes this call remove(Object) by value, not remove(int) by
				// index.
				list.remove(Long.valueOf(fid));
			}
		}

		public void removePosition(int position) {
			if (list.size() >= position) {
				list.remove(position);
			}
		}

		public ImageAdapter(Context c, View.OnClickListener listener) {
			this.onClickListener = listener;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the uid is read from the list in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New cells are inflated square at an eighth of the screen width and keep their holder
			// as a tag. Recycled cells reuse that holder and its click listener.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectUserActivity.this)
						.inflate(R.layout.detail_gallery_item, null);
				holder = new Holder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.img.setOnClickListener(onClickListener);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mScreenWidth / 8,
						mScreenWidth / 8);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			long fid = list.get(position);
			holder.img.setTag(R.id.face, fid);

			// The avatar is loaded only when the user is already in the cache; otherwise the
			// default face drawable is shown.
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			if (user != null) {
				SimpleHeadImageLoader.display(holder.img, fid);
			} else {
				holder.img.setImageResource(com.nd.weibo.R.drawable.face);
			}
			return convertView;
		}

		class Holder {
			ImageView img;
		}

		private View.OnClickListener onClickListener;
	}

	protected void onBegin(String title, String message) {
		// An indeterminate dialog that the user can cancel with the back button; the task keeps
		// running after it is cancelled.
		m_dialog = ProgressDialog.show(SelectUserActivity.this, title, message,
				true);
		m_dialog.setCancelable(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Running tasks are cancelled so their listeners do not try to open conversations or show
		// toasts for a destroyed activity.
		if (createDiscussionTask != null
				&& createDiscussionTask.getStatus() == AsyncTask.Status.RUNNING) {
			createDiscussionTask.cancel(true);
		}
		if (addDiscussionMemberTask != null
				&& addDiscussionMemberTask.getStatus() == AsyncTask.Status.RUNNING) {
			addDiscussionMemberTask.cancel(true);
		}
		if (m_dialog != null) {
			m_dialog.cancel();
		}
	}
}
