/*
 * Fills three labels once, at creation. A passed OapUnit is preferred over the signed-in user's
 * unit, and with neither all three stay empty.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

/**
 * 单位资料: name, short name and code of a unit: the one passed as extra "oapunit", else the
 * current identity's unit.
 */
public class OrgDetailActivity extends HeaderActivity {

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(R.layout.orgdetail_layout);
		initComponent();
		initComponentValue();
		return true;
	}

	@Override
	protected void initComponentValue() {
		setActivityTitle("单位资料");
		// A read-only screen: the header has no action.
		rightBtn.setVisibility(View.GONE);
		// Empty defaults keep the labels blank when no source is found.
		String name = "", shortname = "", code = "";
		OapUnit unit = (OapUnit) getIntent().getSerializableExtra("oapunit");
		if (unit != null) {
			name = unit.getUnitname();
			shortname = unit.getShortname();
			code = unit.getUnitcode();
		} else {
			// Without the extra, the current BindUser's unit fields are used; a null user leaves
			// the labels blank.
			BindUser user = GlobalVariable.getInstance().getCurrentUser();
			if (user != null) {
				name = user.getUnitname();
				shortname = user.getUnitshortname();
				code = user.getUnitcode();
			}
		}
		((TextView) findViewById(R.id.orgdetail_tx_name)).setText(name);
		((TextView) findViewById(R.id.orgdetail_tx_shortname)).setText(shortname);
		((TextView) findViewById(R.id.orgdetail_tx_code)).setText(code);
	}
}
