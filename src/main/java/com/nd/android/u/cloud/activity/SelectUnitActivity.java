/*
 * listUnits builds the tree rows for the user's units and fills departOfNode with the department
 * behind each row; the adapter shows and checks the rows. On OK, rows with status 1 that map to a
 * department are gathered. They are passed on by intent together with the draft text.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.SelectUnitAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks the departments a notice SMS goes to: the user's units with their departments below,
 * checking a row checks what is under it. OK returns the checked departments
 * (selectdepartlist) and the draft (sendmsg) to DepartmentMessageActivity; with jumpback the
 * waiting screen is brought back rather than opened anew.
 */
public class SelectUnitActivity extends HeaderActivity {
	private SelectUnitAdapter mAdapter;
	/**
	 * Filled by listUnits; rows with no entry here are skipped when the selection is collected.
	 */
	private final Map<TreeNode, OapDepart> departOfNode = new HashMap<TreeNode, OapDepart>();

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.select_receive_unit);
			initComponent();
			initComponentValue();
			return true;
		}
		return false;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.select_receive_unit_title));
		rightBtn.setText(com.nd.weibo.R.string.ok);
		mAdapter = new SelectUnitAdapter(this);
		((ListView) findViewById(R.id.select_receive_unit_listview)).setAdapter(mAdapter);
	}

	@Override
	protected void initComponentValue() {
		mAdapter.setNodeList(TreeNodePro.getInstance().listUnits(GlobalVariable.getInstance().getUid(), departOfNode));
		mAdapter.refresh();
	}

	@Override
	protected void rightBtnHandle() {
		ArrayList<OapDepart> selected = new ArrayList<OapDepart>();
		for (TreeNode node : mAdapter.getNodeList()) {
			// A row is sent only if its status is 1 and departOfNode has a department for it.
			if (node.getNodeStatus() == 1 && departOfNode.containsKey(node)) {
				selected.add(departOfNode.get(node));
			}
		}
		if (selected.isEmpty()) {
			ToastUtils.display(this, getString(R.string.select_receive_unit_none));
			return;
		}
		Intent intent = new Intent(this, DepartmentMessageActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a DepartmentMessageActivity already in the task,
		// removing the screens above it and delivering these extras to its onNewIntent.
		if (getIntent().getBooleanExtra("jumpback", false)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		intent.putExtra("selectdepartlist", selected);
		// The draft is copied from this screen's own intent, so the text typed before picking
		// units carries over.
		intent.putExtra("sendmsg", getIntent().getStringExtra("sendmsg"));
		startActivity(intent);
		finish();
	}
}
