/*
 * GroupHeaderActivity supplies group from the extras; without one the screen does not open. The
 * list holds every member except the user. A tap asks for confirmation, and only a confirmed send
 * while online reaches the IM command. The screen then closes.
 */
package com.nd.android.u.cloud.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.adapter.GroupMemberAdapter;
import com.nd.android.u.cloud.ui.module.GroupHeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a group over (extras gid, deptid or classid): the creator picks another member and,
 * once he confirms, the new creator's role is sent over IM.
 */
public class TransferGroupActivity extends GroupHeaderActivity {
	private ListView memberListView;
	private GroupMemberAdapter memberAdapter;
	private final List<OapGroupRelation> members = new ArrayList<OapGroupRelation>();

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// group is filled by the superclass, so it can be checked only after super._onCreate has
		// run.
		if (!super._onCreate(savedInstanceState) || group == null) {
			return false;
		}
		setContentView(R.layout.transfergroup);
		initComponent();
		initComponentValue();
		initEvent();
		return true;
	}

	@Override
	public void initComponent() {
		super.initComponent();
		memberListView = (ListView) findViewById(R.id.transfergroup_list_member);
		memberAdapter = new GroupMemberAdapter(this, group.getGroupKey(), new Handler(), null);
		memberListView.setAdapter(memberAdapter);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText("转让群");
		rightBtn.setVisibility(View.GONE);
		// Cleared first, so running initComponentValue again does not list members twice.
		members.clear();
		if (group.getGroupMemberList() != null) {
			for (OapGroupRelation member : group.getGroupMemberList()) {
				// longValue makes this a plain number comparison; the user himself is left out, so
				// he cannot pick himself.
				if (member.getFid() != GlobalVariable.getInstance().getUid().longValue()) {
					members.add(member);
				}
			}
		}
		memberAdapter.setMemberList(members);
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// members is the list given to the adapter, so the position maps straight to the
				// tapped member.
				final OapGroupRelation member = members.get(position);
				Utils.showAlertDialog(TransferGroupActivity.this, "转让群",
						"确定将群\"" + group.getGroupName() + "\"转让给\"" + member.getNickname() + "\"?",
						new ImageUtil.DoDialogListener() {
							@Override
							public void onPositiveClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								transfer(member.getFid());
							}

							@Override
							public void onNegativeClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	private void transfer(long fid) {
		// Offline, nothing is sent: a reconnect is requested and the screen stays open for another
		// try.
		if (!IMSGlobalVariable.getInstance().isOnline()) {
			ToastUtils.display(this, "失败");
			ImsSendCommand.getInstance().sendDoReconnectLogin();
			return;
		}
		ImsSendGroupCommand.getInstance().sendTransferGroup(group.getGroupKey(), group.getChatGroupType(), fid);
		ToastUtils.display(this, "已提交转让请求");
		// The screen closes once the request is sent; the toast says only that it was submitted.
		finish();
	}
}
