/*
 * On each click of the view it is set on, opens OrgDetailActivity with the unit given at
 * construction passed as the "oapunit" extra, from the context given at construction.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nd.android.u.cloud.activity.OrgDetailActivity;
import com.nd.android.u.cloud.bean.OapUnit;

/** Opens the details of a unit. */
public class UnitDetailOnClickListener implements View.OnClickListener {
	private final Context context;
	private final OapUnit unit;

	public UnitDetailOnClickListener(Context context, OapUnit unit) {
		this.context = context;
		this.unit = unit;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, OrgDetailActivity.class);
		intent.putExtra("oapunit", unit);
		context.startActivity(intent);
	}
}
