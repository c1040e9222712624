/*
 * Lists the apps of one channel, read from the local database for the current user and the channel
 * code, in OapApp's own sort order. The list reloads on each resume and when the app-info command
 * arrives, so apps installed or fetched meanwhile show up.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.adapter.AppInfoAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All the apps of one channel of the app centre ("more" of a channel row; extras channel_name,
 * channel_code), each with its open or download button.
 */
public class AppChannelActivity extends Activity {
	private String channelCode;
	/**
	 * The adapter holds this very list, so reloads clear and refill it rather than replace it.
	 */
	private final List<OapApp> lstApp = new ArrayList<OapApp>();
	private AppInfoAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appchannel);
		channelCode = getIntent().getStringExtra("channel_code");
		((TextView) findViewById(R.id.appchannel_header_text_title)).setText(getIntent().getStringExtra("channel_name"));
		findViewById(R.id.appchannel_layout_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Built here, before onResume's first load, which notifies it.
		adapter = new AppInfoAdapter(this, R.layout.item_appchannel_app, lstApp);
		((ListView) findViewById(R.id.appchannel_listview)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// again on return: a download may have installed an app
		initComponentValue();
	}

	@Override
	protected void initComponentValue() {
		lstApp.clear();
		List<OapApp> apps = DaoFactory.getInstance().getOapAppDao().searchOapApps(GlobalVariable.getInstance().getUid(), channelCode);
		// No result leaves the list empty.
		if (apps != null) {
			lstApp.addAll(apps);
		}
		// The order is OapApp's natural order, as its compareTo gives it.
		Collections.sort(lstApp);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handler_CMD_GETAPPINFO() {
		initComponentValue();
	}
}
