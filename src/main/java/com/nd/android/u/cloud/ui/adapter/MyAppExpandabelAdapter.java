/*
 * Keeps one MyAppAdpater per channel in lstAdapter, built by refresh from the channels list. The
 * group count comes from lstAdapter, not from channels, so nothing shows until refresh is called,
 * and refresh must run again after the channels change. Uninstall mode is stored as a flag as well
 * as pushed into the current grid adapters, so adapters rebuilt later start in the same mode. Each
 * group has one child, the grid, and a tap on a grid item either opens the app or offers its
 * download.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppChannel;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.helper.utils.PackUtils;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.oap.zxedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app centre's personal desktop: one group per channel, its single child a grid of the
 * channel's apps (MyAppAdpater, which posts message 1 with an app to remove). Tapping an app
 * opens it, or offers its download when its package is not installed.
 */
public class MyAppExpandabelAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<OapAppChannel> channels;
	private final Handler handler;
	/**
	 * Index i holds the adapter for channels.get(i) as of the last refresh.
	 */
	private final List<MyAppAdpater> lstAdapter = new ArrayList<MyAppAdpater>();
	private boolean isUninstallMode;

	public MyAppExpandabelAdapter(Context context, List<OapAppChannel> list, Handler handler) {
		this.context = context;
		this.channels = list;
		this.handler = handler;
	}

	/** Rebuilds the grid adapters after the channels changed. */
	public void refresh() {
		lstAdapter.clear();
		for (OapAppChannel channel : channels) {
			MyAppAdpater adapter = new MyAppAdpater(context, R.layout.item_myapp, channel.getAppList(), handler);
			// Reapplies uninstall mode to the new adapters, so a refresh does not leave that mode.
			if (isUninstallMode) {
				adapter.toUninstall();
			}
			lstAdapter.add(adapter);
		}
		notifyDataSetChanged();
	}

	/**
	 * Neither toUninstall nor noUninstall calls notifyDataSetChanged on this adapter.
	 */
	public void toUninstall() {
		isUninstallMode = true;
		for (MyAppAdpater adapter : lstAdapter) {
			adapter.toUninstall();
		}
	}

	public void noUninstall() {
		isUninstallMode = false;
		for (MyAppAdpater adapter : lstAdapter) {
			adapter.noUninstall();
		}
	}

	@Override
	public int getGroupCount() {
		return lstAdapter.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return channels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return channels.get(groupPosition).getAppList();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.appcenter_elvitem_group, null);
		}
		((TextView) convertView.findViewById(R.id.appcenter_elvitem_group_tv_name)).setText(channels.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.appcenter_elvitem_child, null);
		}
		MyGridView gridView = (MyGridView) convertView.findViewById(R.id.appcenter_elvitem_child_gv_app);
		// A recycled child view gets this group's adapter swapped in on each bind.
		gridView.setAdapter(lstAdapter.get(groupPosition));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The app is read from the grid's current adapter, so a reused view acts on the
				// channel it now shows.
				OapApp app = (OapApp) parent.getAdapter().getItem(position);
				String pkgName = app.getPackageName();
				// A download is offered only when the open URL is empty, the package name is set
				// and is not SELF, and that package is not installed. For example, an app with an
				// empty open URL and an uninstalled package gets the load dialog, while any app
				// with an open URL is opened.
				if (TextUtils.isEmpty(app.getOpen_url()) && pkgName != null && !pkgName.equals("SELF")
						&& !PackUtils.hasPackageName(pkgName)) {
					SynOapApp.showLoadDialog(app, context);
				} else {
					SynOapApp.jumpActivity(app.getAppid(), app.getCode(), null, context, true);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The grid child cannot be selected. Taps reach the apps through the grid's own item
		// listener.
		return false;
	}
}
