/*
 * Shows a discussion found in GlobalVariable by its gid and keeps the view in step with it. Each
 * start redraws from the cached group at once, then fetches the member list from the server in the
 * background, stores it on the group and redraws again; command broadcasts about the group's info
 * or members also redraw. Clicks open the topic editor, the member picker in add mode, or send a
 * quit command, and the header button opens the discussion's chat.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.business.SynOapGroupPro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.SelectedMemberQueue;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.GroupMemberAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.zxedu.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.List;

/**
 * A discussion's details (extra gid): its topic (tap to change it), its members (fetched again
 * from the server on each start; tap one for his profile), adding members (the member picker in
 * add mode), leaving it, and its chat (header button).
 */
public class DiscussionManagerActivity extends HeaderActivity implements View.OnClickListener {
	private long gid;
	private OapGroup group;
	private TextView nameText;
	private TextView topicText;
	private ListView memberListView;
	private GroupMemberAdapter memberAdapter;
	private GenericTask synTask;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// A missing extra gives gid 0.
		gid = getIntent().getLongExtra("gid", 0);
		group = GlobalVariable.getInstance().findGroupByGid(gid);
		// Without a known group the screen isn't set up; the views and the sync both need it.
		if (group == null) {
			return false;
		}
		setContentView(R.layout.discussion_manager);
		initComponent();
		initEvent();
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		nameText = (TextView) findViewById(R.id.group_header_text_name);
		topicText = (TextView) findViewById(R.id.discussion_manager_tx_topic);
		memberListView = (ListView) findViewById(R.id.discussion_manager_list_member);
		// The adapter is keyed by the group's key; the member list comes later through
		// setMemberList.
		memberAdapter = new GroupMemberAdapter(this, group.getGroupKey(), new Handler(), null);
		memberListView.setAdapter(memberAdapter);
		titleText.setText("讨论组资料");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("聊天");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.discussion_manager_layout_topic).setOnClickListener(this);
		findViewById(R.id.discussion_manager_btn_add).setOnClickListener(this);
		findViewById(R.id.discussion_manager_btn_quit).setOnClickListener(this);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's position indexes the adapter's member list directly.
				OapGroupRelation member = memberAdapter.getMemberList().get(position);
				PubFunction.toTweetProfileActivity(DiscussionManagerActivity.this, member.getFid());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
		// No second fetch while one runs; a restart during it only redraws from the cache.
		if (synTask == null || synTask.getStatus() != AsyncTask.Status.RUNNING) {
			synTask = new GenericTask() {
				@Override
				protected TaskResult _doInBackground(TaskParams... params) {
					try {
						List<OapGroupRelation> list = SynOapGroupPro.getInstance().getDiscussionMember(gid);
						// The fetched list replaces the group's members; on an HTTP error the
						// cached ones stay.
						group.setGroupMemberList(list);
						return TaskResult.OK;
					} catch (HttpException e) {
						return TaskResult.FAILED;
					}
				}
			};
			synTask.setListener(new TaskAdapter() {
				@Override
				public void onPostExecute(GenericTask task, TaskResult result) {
					// Redraws whatever the outcome; after a failure this shows the cached members
					// again.
					initComponentValue();
				}
			});
			synTask.execute(new TaskParams());
		}
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		nameText.setText(TextHelper.getFliteStr(group.getGroupName()));
		topicText.setText(TextHelper.getFliteStr(group.getNotice()));
		// Without a member list the adapter keeps the one it had.
		if (group.getGroupMemberList() != null) {
			memberAdapter.setMemberList(group.getGroupMemberList());
		}
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void rightBtnHandle() {
		NdChatCommplatform.openConversationByDiscussion(gid, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discussion_manager_layout_topic:
			startActivity(new Intent(this, DiscussionNoticeActivity.class).putExtra("gid", gid));
			break;
		case R.id.discussion_manager_btn_add:
			// The shared selection queue is set up before the picker that uses it opens.
			SelectedMemberQueue.getInstance().init();
			Intent intent = new Intent(this, SelectUserActivity.class);
			intent.putExtra("addmember", true);
			intent.putExtra("gid", gid);
			startActivity(intent);
			break;
		case R.id.discussion_manager_btn_quit:
			// Offline, nothing is sent and the screen stays open.
			if (!IMSGlobalVariable.getInstance().isOnline()) {
				ToastUtils.display(this, "操作失败");
				return;
			}
			// The gid goes as text with the discussion group type; the screen closes without
			// waiting for an answer.
			ImsSendGroupCommand.getInstance().quitGroup(gid + "", ChatGroup.getDiscussionGroupType());
			finish();
			break;
		}
	}

	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr) {
		// Both group commands redraw from the group as it is now cached.
		initComponentValue();
	}

	@Override
	public void handler_CMD_GROUP_MEMBER_REFRESH() {
		initComponentValue();
	}
}
