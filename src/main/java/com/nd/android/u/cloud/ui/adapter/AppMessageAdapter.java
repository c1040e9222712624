/*
 * Backs the list of one app's messages. The caller sets the list with setList and then notifies.
 * getView reuses a recycled row only when it is an AppMessageView and fills it from the message at
 * that position.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.cloud.view.widge.AppMessageView;

import java.util.List;

/**
 * The messages of one app (appid, code), oldest first, each row an AppMessageView.
 */
public class AppMessageAdapter extends BaseAdapter {
	private final Context mContext;
	private final int appid;
	private final String code;
	/**
	 * This stays null until setList is called, and getCount reads 0 then, so getView is not
	 * reached without a list.
	 */
	private List<ImsMessage> mList;

	public AppMessageAdapter(Context context, int appid, String code) {
		mContext = context;
		this.appid = appid;
		this.code = code;
	}

	public void setList(List<ImsMessage> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null || position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any other recycled view is replaced by a new row built with this adapter's appid and
		// code.
		AppMessageView view = convertView instanceof AppMessageView ? (AppMessageView) convertView
				: new AppMessageView(mContext, appid, code);
		view.initMessageDetail(mList.get(position));
		return view;
	}
}
