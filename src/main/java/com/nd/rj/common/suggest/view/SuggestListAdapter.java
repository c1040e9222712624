/*
 * Binds a caller-owned list of SuggestInfo to rows of nd_suggest_item; the list is held by
 * reference, so the caller changes it and then notifies the adapter.
 */
package com.nd.rj.common.suggest.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.rj.common.R;
import com.nd.rj.common.suggest.entity.SuggestInfo;

import java.util.ArrayList;

/** The user's suggestions: each with its time, and the answer or "waiting for an answer". */
public class SuggestListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<SuggestInfo> mList;

	public SuggestListAdapter(Context context, ArrayList<SuggestInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is, and both texts are always overwritten below.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.nd_suggest_item, parent, false);
		}
		// Time and content share one line, separated by two spaces; an empty reply (optString
		// gives "" for a missing key) shows the waiting text, otherwise the reply is formatted
		// into suggest_reply.
		SuggestInfo info = mList.get(position);
		((TextView) view.findViewById(R.id.suggestText)).setText(info.getTime() + "  " + info.getContent());
		((TextView) view.findViewById(R.id.respondText)).setText(info.getReply().length() == 0
				? mContext.getString(R.string.suggest_waiting)
				: mContext.getString(R.string.suggest_reply, info.getReply()));
		return view;
	}
}
