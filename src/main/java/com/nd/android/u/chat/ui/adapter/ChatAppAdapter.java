/*
 * Feeds a list or grid with one chat_app_item row per MenuItem, showing that item's icon and
 * title.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.menu.MenuItem;
import com.nd.weibo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's app panel (picture, camera...): an icon and a name each.
 */
public class ChatAppAdapter extends BaseAdapter {
	private final Context mContext;
	private List<MenuItem> appList = new ArrayList<MenuItem>();

	public ChatAppAdapter(Context context) {
		mContext = context;
	}

	/**
	 * A null list is swapped for an empty one, so getCount returns 0 instead of failing. A
	 * non-null list is kept by reference, and this method does not call notifyDataSetChanged.
	 */
	public void setAppList(List<MenuItem> list) {
		appList = list == null ? new ArrayList<MenuItem>() : list;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is offered for reuse; the icon and title are set on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_app_item, parent, false);
		}
		MenuItem item = appList.get(position);
		((ImageView) convertView.findViewById(R.id.chat_app_img)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.chat_app_name)).setText(item.getTitle());
		return convertView;
	}
}
