/*
 * Reads tag groups from the Taghelper singleton on every call, so the page count and each page's
 * tags follow its current state. The chosen list is the caller's own and is added to in place. The
 * handler message is what tells the caller that the list grew.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.tag.Taghelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewFlow, one per tag group (Taghelper): a grid of the group's tags. A tapped tag not
 * yet chosen is added to the chosen list (at most 20 tags), and the handler is told (message 0)
 * to show the list again.
 */
public class LabelEditAdapter extends BaseAdapter {
	private static final int MAX_TAGS = 20;
	private final Context mContext;
	private final ArrayList<TagInfo> mChosen;
	private final Handler mHandler;

	public LabelEditAdapter(Context context, ArrayList<TagInfo> chosen, Handler handler) {
		mContext = context;
		mChosen = chosen;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return Taghelper.getInstance().getGroupCount();
	}

	@Override
	public Object getItem(int position) {
		return Taghelper.getInstance().getGroupName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: a new four-column grid and a new ArrayAdapter of tag names are
		// built on every call.
		final List<TagInfo> tags = Taghelper.getInstance().getTags(position);
		List<String> names = new ArrayList<String>();
		for (TagInfo tag : tags) {
			names.add(tag.getTagname());
		}
		GridView grid = new GridView(mContext);
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Taps are ignored when there is no chosen list or it is full. For example, with
				// 20 tags chosen nothing is added and no message is sent.
				if (mChosen == null || mChosen.size() >= MAX_TAGS) {
					return;
				}
				TagInfo tag = tags.get(index);
				// Duplicates are matched by tag id, so a tag already chosen is never added twice.
				for (TagInfo chosen : mChosen) {
					if (chosen.getTagid() == tag.getTagid()) {
						return;
					}
				}
				mChosen.add(tag);
				mHandler.sendEmptyMessage(0);
			}
		});
		return grid;
	}
}
