/*
 * Fills a grid from GlobalVariable's combined app-and-type list each time the screen starts, so
 * changes to that list show on return. When the combined list is empty it is seeded from the plain
 * app list. If it is still empty, a prompt shows instead. Taps either open a type's app list or
 * start the app through SynOapApp.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.zxedu.R;

import java.util.Vector;

/**
 * 我的应用: the unit's apps, those of one menu type gathered in one entry
 * (GlobalVariable.getAppAndTypeList). An app opens itself; a type opens its apps
 * (MainAppListActivity with "typecode" and "typename").
 */
public class MainAppActivity extends HeaderActivity implements AdapterView.OnItemClickListener {
	private AppAdapter adapter;
	private GridView gridView;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(R.layout.mainapp);
		initComponent();
		initEvent();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		setActivityTitle(getString(R.string.my_app));
		// The header has no action on this screen.
		rightBtn.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.mainapp_grid);
		adapter = new AppAdapter(this);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void initComponentValue() {
		Vector<OapApp> list = GlobalVariable.getInstance().getAppAndTypeList();
		// An empty combined list is replaced by the plain app list and read back. If that is empty
		// too, the prompt below becomes visible.
		if (list.isEmpty()) {
			GlobalVariable.getInstance().setAppAndTypeList(GlobalVariable.getInstance().getAppList());
			list = GlobalVariable.getInstance().getAppAndTypeList();
		}
		findViewById(R.id.mainapp_prompt).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.setAppList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initEvent() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OapApp app = (OapApp) adapter.getItem(position);
		// A tap on a position with no item is ignored.
		if (app == null) {
			return;
		}
		// displayType marks an entry as a menu type, not an app. Its menutype and typename go to
		// the list screen.
		if (app.displayType) {
			Intent intent = new Intent(this, MainAppListActivity.class);
			intent.putExtra("typecode", app.menutype);
			intent.putExtra("typename", app.typename);
			startActivity(intent);
		} else {
			// An ordinary app starts directly through SynOapApp by its appid and code.
			SynOapApp.jumpActivity(app.appid, app.code, null, this, true);
		}
	}
}
