/*
 * Manages the user's custom friend groups. Delete mode can be toggled, and a new group can be
 * added through a dialog. The list shows a filtered copy of the global groups, and the header's
 * right button flips the adapter's delete flag. Adding a group runs in order: the dialog checks
 * the name, doAddGroup checks the group cap and whether a task is already running, then
 * AddGroupTask calls the server in the background. On success the task appends the group to the
 * adapter's list and to the global store, and mAddTaskListener shows progress, result toasts and
 * the refresh. The title typed in the dialog reaches the task through the newTitle field, not
 * through task params.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.adapter.FriendGroupManagerAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.dialog.MyGroupDialog;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FriendGroupManagerActivity extends HeaderActivity {
	private static final String TAG = "FriendGroupActivity";

	private FriendGroupManagerAdapter adapter;
	private Button addGroupbt;
	private ListView listView = null;
	private LinearLayout titleLayout = null;
	/**
	 * Flipped by the header's right button and pushed to the adapter before each redraw.
	 */
	private boolean isShowFlag = false; // 是否显示删除按钮
	private ProgressDialog m_dialog;
	/**
	 * Kept so a second add is ignored while one is running and so onDestroy can cancel it.
	 */
	private GenericTask addgroupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendgroup_manager);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		titleLayout = (LinearLayout) findViewById(R.id.friend_group_addgroup);
		addGroupbt = (Button) findViewById(R.id.friendgroup_manager_bt_add);

		// 列表
		listView = (ListView) findViewById(R.id.friend_group_list);
		List<OapFriendGroup> groupList = getFriendGroups();
		adapter = new FriendGroupManagerAdapter(this, groupList);
		listView.setAdapter(adapter);
		// A cache colour hint of 0 makes the list's scrolling background transparent.
		listView.setCacheColorHint(0);
		listView.setDivider(null);
	}

	@Override
	protected void initComponentValue() {
		// 初始化标题
		super.initComponentValue();
		// titleText and rightBtn come from HeaderActivity; here the right button is the
		// delete-mode toggle.
		titleText.setText(getString(R.string.friendgroup_manager));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("删除");
		rightBtn.setBackgroundResource(com.nd.weibo.R.drawable.bt_header_right_bg);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		titleLayout.setOnClickListener(addOnClickListener);
		addGroupbt.setOnClickListener(addOnClickListener);
		rightBtn.setOnClickListener(addOnClickListener);
	}
	
	@Override
	protected void onDestroy() {
		// A running add is cancelled with interruption allowed when the screen goes away.
		if(addgroupTask != null && addgroupTask.getStatus() == AsyncTask.Status.RUNNING) {
			addgroupTask.cancel(true);
		}
		
		super.onDestroy();
	}

	/**
	 * 事件处理
	 */
	View.OnClickListener addOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// The title row and the add button open the same dialog.
			case R.id.friend_group_addgroup:
			case R.id.friendgroup_manager_bt_add:
				MyGroupDialog addgroup = new MyGroupDialog(
						FriendGroupManagerActivity.this, 0, 0, "添加好友分组", "") {
					@Override
					public void setListener() {
						setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int which) {
										d.dismiss();
									}
								});
						setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										newTitle = edit.getText()
												.toString();

										// The checks run in order: empty name, too long, already
										// existing title. The first one that fails shows a toast
										// and returns without calling doAddGroup.
										if (newTitle == null
												|| newTitle.length() == 0) {
											ToastUtils.display(FriendGroupManagerActivity.this, "分组名称不能为空");
											return;
										}

										// Length counts UTF-16 chars, so a 20-char name passes and
										// a 21-char name is refused.
										if (newTitle.length() > 20) {
											ToastUtils.display(FriendGroupManagerActivity.this, "好友组名不能超过20个字");
											return;
										}

										if (GlobalVariable.getInstance()
												.getFriendGroups()
												.containsGroupTitle(newTitle)) {
											ToastUtils.display(FriendGroupManagerActivity.this, "好友组已存在");
											return;
										}

										doAddGroup();
									}

								});
					}

				};
				addgroup.create();
				addgroup.show();
				break;
			case com.nd.weibo.R.id.header_btn_right:
				isShowFlag = !isShowFlag;
				adapter.setShowFlag(isShowFlag);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Returns a new list, which is empty when the global list is null. Groups with fgid -1, 0 or
	 * -2 are left out; any other id, including other negatives, is kept.
	 */
	protected List<OapFriendGroup> getFriendGroups() {
		List<OapFriendGroup> groupList = new ArrayList<OapFriendGroup>();
		if (GlobalVariable.getInstance().getFriendGroupList() != null) {
			for (OapFriendGroup group : GlobalVariable.getInstance()
					.getFriendGroupList()) {
				// 把未分组、我的好友、黑名单组去除
				if (group.getFgid() != -1 && group.getFgid() != 0
						&& group.getFgid() != -2) {
					groupList.add(group);
				}
			}
		} else {
			return groupList;
		}

		return groupList;
	}

	/**
	 * 进度条
	 * 
	 * @param title
	 */

	protected void begin(String title) {
		// Indeterminate and not cancelable by the user. It is dismissed in onPostExecute through
		// m_dialog.
		m_dialog = ProgressDialog.show(this, title, "请稍候...", true);
	}

	/**
	 * 添加分组
	 */

	private String newTitle;

	/**
	 * The cap of 20 is checked against the global store's list and skipped when that store is
	 * null. At 20 or more groups no request is sent.
	 */
	private void doAddGroup() {
		// 最多允许20个分组
		if (GlobalVariable.getInstance().getFriendGroups() != null
				&& GlobalVariable.getInstance().getFriendGroups()
				.getFriendGroupList().size() >= 20) {
			ToastUtils.display(this, "好友分组已达到上限");
			return;
		}
		if (addgroupTask != null
				&& addgroupTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			addgroupTask = new AddGroupTask();
			addgroupTask.setListener(mAddTaskListener);
			// The params are empty; the task reads newTitle from this activity.
			TaskParams params = new TaskParams();
			addgroupTask.execute(params);
		}
	}
	
	private TaskListener mAddTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
			begin("添加好友分组");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Guarded because onPostExecute can run without a dialog having been shown.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}

			if (result == TaskResult.OK) {
				ToastUtils.display(FriendGroupManagerActivity.this, "添加好友分组成功");
				adapter.refresh();// 刷新
			} else {
				// The message is the HTTP status text set in AddGroupTask. For example, a 409
				// response gives "409" and shows the group-limit toast; other failures show the
				// generic failure toast.
				if (task.getMessage().equals("409")){
					ToastUtils.display(FriendGroupManagerActivity.this, "好友分组已达到上限");
				}else{
					ToastUtils.display(FriendGroupManagerActivity.this, "添加好友分组失败");
				}
			}
		}
	};

	class AddGroupTask extends GenericTask {
		/**
		 * Group id returned by the server for the new title.
		 */
		int addGid;

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				addGid = OapRequestProcessImpl.getInstance()
						.addFriendGroupreturncode(newTitle);
			} catch (JSONException e) {
				return TaskResult.FAILED;
			} catch (HttpException e) {
				// Stores the status code as text, e.g. 409 becomes "409", for onPostExecute to
				// match.
				message = e.getStatusCode() + ""; // 显示错误代码
				return TaskResult.FAILED;
			}

			// Built only after the request succeeds, so a failed request leaves both lists
			// unchanged.
			OapFriendGroup group = new OapFriendGroup();
			group.setFgid(addGid);
			group.setName(newTitle);
			group.setUid(GlobalVariable.getInstance().getUid());

			// These additions run on the background thread. The list is redrawn later by
			// adapter.refresh() in onPostExecute.
			adapter.getGroupList().add(group);

			GlobalVariable.getInstance().getFriendGroups()
					.addFriendGroup(group);

			return TaskResult.OK;
		}
	}

}
