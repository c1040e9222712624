package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.TreeNodePro;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.ui.adapter.SingleSelectUnitAdapter;
import com.nd.android.u.cloud.ui.base.PhotoScreenUnitHeaderActivity;
import com.nd.android.u.oap.zxedu.R;

import java.util.HashMap;

/**
 * Picks the unit or department the photo wall shows (extras unitid, deptid: the one picked so
 * far): the user's units with their departments below; a tap on a row puts it in
 * PhotoScreenCondition and closes the screen. The right button searches departments by name.
 */
public class PhotoScreenUnitActivity extends PhotoScreenUnitHeaderActivity {
	private static final int REQUEST_SEARCH = 1;
	private int unitid;
	private int deptid;
	private SingleSelectUnitAdapter mAdapter;
	private PhotoScreenCondition.Status mStatusBeforeSearch;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.photoscreen_unit);
		unitid = getIntent().getIntExtra("unitid", 0);
		deptid = getIntent().getIntExtra("deptid", 0);
		initComponent();
		initComponentValue();
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.organization));
		rightBtn.setVisibility(android.view.View.VISIBLE);
		rightBtn.setText(R.string.begin_to_search);
		mAdapter = new SingleSelectUnitAdapter(this);
		((ListView) findViewById(R.id.photoscreen_unit_listview)).setAdapter(mAdapter);
	}

	@Override
	protected void initComponentValue() {
		mAdapter.setSelectedUnitid(unitid);
		mAdapter.setSelectedDeptid(deptid);
		mAdapter.setNodeList(TreeNodePro.getInstance().listUnits(GlobalVariable.getInstance().getUid(),
				new HashMap<TreeNode, OapDepart>()));
		mAdapter.refresh();
	}

	@Override
	protected void rightBtnHandle() {
		mStatusBeforeSearch = PhotoScreenCondition.getInstance().getNewStatus();
		Intent intent = new Intent(this, SearchDepartActivity.class);
		intent.putExtra("unitid", unitid);
		intent.putExtra("deptid", deptid);
		startActivityForResult(intent, REQUEST_SEARCH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the search screen closes itself once it has put the pick in the condition
		if (requestCode == REQUEST_SEARCH && PhotoScreenCondition.getInstance().getNewStatus() != mStatusBeforeSearch) {
			finish();
		}
	}
}
