/*
 * Binds recent conversations to rows, one RecentContactView per Contact. Each row is filled by
 * initComponentValue when it is shown, so the row reads its data at bind time, not when the list
 * is set.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.ui.widge.RecentContactView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent conversations, one RecentContactView a row.
 */
public class RecentContactAdapter extends BaseAdapter {
	private final Context mContext;
	private List<Contact> recentContactList = new ArrayList<Contact>();

	public RecentContactAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Returns the internal copy itself, so changes made through it alter what the list shows.
	 */
	public List<Contact> getRecentContactList() {
		return recentContactList;
	}

	/** A copy is kept, so the list shown does not change under the view. */
	public void setRecentContactList(List<Contact> list) {
		recentContactList = list == null ? new ArrayList<Contact>() : new ArrayList<Contact>(list);
	}

	@Override
	public int getCount() {
		return recentContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return recentContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of any other class is discarded and a fresh row is built, because only
		// RecentContactView can take a Contact.
		if (!(convertView instanceof RecentContactView)) {
			convertView = new RecentContactView(mContext);
		}
		((RecentContactView) convertView).initComponentValue(recentContactList.get(position));
		return convertView;
	}
}
