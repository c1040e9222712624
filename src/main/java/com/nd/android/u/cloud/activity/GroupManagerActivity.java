/*
 * Builds a group's detail screen on top of GroupHeaderActivity, which supplies group, showType and
 * rightBtn. _onCreate stops when the base class fails or no group was loaded. onStart refills
 * every view from group, and a group-info-changed event refills them again. All taps go through
 * one onClick. A removed-group event or message 10000 on handler closes the screen.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.dialog.AddGroupRequestDialog;
import com.nd.android.u.cloud.ui.dialog.DismissGroupDailog;
import com.nd.android.u.cloud.ui.module.GroupHeaderActivity;
import com.nd.android.u.image.SimpleGroupHeadImageLoader;
import com.nd.android.u.oap.zxedu.R;

/**
 * A group's details (extras gid, deptid or classid; or a whole "group" found by a search): its
 * number, members, introduction and notice. The members row opens the member list; a manager of
 * a normal group edits the introduction and notice by tapping them, others read them in full. The header button starts the
 * group's chat. The bottom button asks to join a group found by a search, and otherwise disbands
 * (its creator) or leaves a normal group.
 */
public class GroupManagerActivity extends GroupHeaderActivity implements View.OnClickListener {
	private ImageView faceImg;
	private TextView gidText;
	private TextView memberNumText;
	private TextView introductionText;
	private TextView noticeText;
	private Button actionBtn;

	/**
	 * Given to the disband/leave dialog. Only what 10000 ends the screen; any other code is
	 * ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10000) {
				finish();
			}
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Every later step reads group, so without one the screen refuses to start.
		if (!super._onCreate(savedInstanceState) || group == null) {
			return false;
		}
		setContentView(R.layout.group_manager);
		initComponent();
		initEvent();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refilling in onStart, not only at creation, shows edits made in the introduction, notice
		// or member screens when the user comes back.
		initComponentValue();
	}

	@Override
	public void initComponent() {
		super.initComponent();
		faceImg = (ImageView) findViewById(R.id.group_manager_img_face);
		gidText = (TextView) findViewById(R.id.group_manager_tx_gid);
		memberNumText = (TextView) findViewById(R.id.group_manager_tx_membernum);
		introductionText = (TextView) findViewById(R.id.group_manager_tx_introduction);
		noticeText = (TextView) findViewById(R.id.group_manager_tx_notice);
		actionBtn = (Button) findViewById(R.id.group_manager_btn_action);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		rightBtn.setText("聊天");
		// A class group (type 2) shows its classGid; every other type shows gid.
		gidText.setText(String.valueOf(group.getGroupType() == 2 ? group.getClassGid() : group.getGid()));
		// The loaded member list wins over the stored count. With membernum 40 and 38 loaded
		// members it shows 38人; with no list or an empty one it shows 40人.
		int num = group.getGroupMemberList() == null || group.getGroupMemberList().isEmpty()
				? group.getMembernum() : group.getGroupMemberList().size();
		memberNumText.setText(num + "人");
		introductionText.setText(TextHelper.getFliteStr(group.getIntroduction()));
		noticeText.setText(TextHelper.getFliteStr(group.getNotice()));
		SimpleGroupHeadImageLoader.displayGroupHeaderImage(faceImg, group.getGroupKeyPre());
		long uid = GlobalVariable.getInstance().getUid();
		// A search result (showType 1) always offers to join. Otherwise only a normal group (type
		// 0) shows the button, as 解散群 for the creator and 退出群 for anyone else. Any other type
		// hides it.
		if (showType == 1) {
			actionBtn.setText("申请加入");
			actionBtn.setVisibility(View.VISIBLE);
		} else if (group.getGroupType() == 0) {
			actionBtn.setText(group.isCreater(uid) ? "解散群" : "退出群");
			actionBtn.setVisibility(View.VISIBLE);
		} else {
			actionBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.group_manager_layout_member).setOnClickListener(this);
		findViewById(R.id.group_manager_layout_introduction).setOnClickListener(this);
		findViewById(R.id.group_manager_layout_notice).setOnClickListener(this);
		actionBtn.setOnClickListener(this);
	}

	@Override
	protected void rightBtnHandle() {
		// The chat is opened by gid, even for a class group whose shown number is classGid.
		NdChatCommplatform.openConversationByGroup(group.getGid(), this);
	}

	@Override
	public void onClick(View v) {
		// Editing rights need all three conditions: not a search result, a normal group, and the
		// current uid being a manager.
		boolean manager = showType != 1 && group.getGroupType() == 0
				&& group.isManager(GlobalVariable.getInstance().getUid());
		switch (v.getId()) {
		case R.id.group_manager_layout_member:
			// For a group found by search a tap on members does nothing.
			if (showType != 1) {
				Intent intent = new Intent(this, GroupMemberActivity.class);
				// The member screen learns the source from the extra's name: deptid for type 1,
				// classid carrying classGid for type 2, and gid otherwise.
				if (group.getGroupType() == 1) {
					intent.putExtra("deptid", group.getGid());
				} else if (group.getGroupType() == 2) {
					intent.putExtra("classid", group.getClassGid());
				} else {
					intent.putExtra("gid", group.getGid());
				}
				startActivity(intent);
			}
			break;
		case R.id.group_manager_layout_introduction:
			if (manager) {
				startActivity(new Intent(this, GroupIntroductionActivity.class).putExtra("gid", group.getGid()));
			} else {
				showText("群介绍", group.getIntroduction());
			}
			break;
		case R.id.group_manager_layout_notice:
			if (manager) {
				startActivity(new Intent(this, GroupNoticesActivity.class).putExtra("gid", group.getGid()));
			} else {
				showText("群公告", group.getNotice());
			}
			break;
		case R.id.group_manager_btn_action:
			if (showType == 1) {
				new AddGroupRequestDialog(this, group).create().show();
			} else {
				// Type 0 asks the dialog to disband and 1 to leave, following the same creator
				// test as the button label.
				int type = group.isCreater(GlobalVariable.getInstance().getUid()) ? 0 : 1;
				new DismissGroupDailog(this, group, type, handler).create().show();
			}
			break;
		}
	}

	/**
	 * Opens the full text read-only, filtered the same way as the labels on this screen.
	 */
	private void showText(String title, String content) {
		Intent intent = new Intent(this, TextDetailActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", TextHelper.getFliteStr(content));
		startActivity(intent);
	}

	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr) {
		// Redraws all views from group on any group-info change, without checking which group
		// changed.
		initComponentValue();
	}

	@Override
	public void handler_CMD_RemoveGroup(Bundle b) {
		// Only the removal of the shown group, matched by gid, closes the screen.
		if (b.getLong("gid") == group.getGid()) {
			finish();
		}
	}
}
