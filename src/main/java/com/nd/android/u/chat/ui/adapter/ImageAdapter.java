package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.nd.android.u.cloud.ui.adapter.SmileyAdapter;
import com.nd.weibo.R;

/**
 * The pages of the smiley panel (a ViewFlow's adapter): each page a grid of numColumns columns
 * showing one page of SmileyAdapter; a tap on a smiley goes to the listener.
 */
public class ImageAdapter extends BaseAdapter {
	/** Columns of a page: 5 upright, 7 lying. */
	public static int numColumns = 5;
	private static int pageCount;
	private final Context mContext;
	private final AdapterView.OnItemClickListener listener;

	public ImageAdapter(Context context, AdapterView.OnItemClickListener listener) {
		mContext = context;
		this.listener = listener;
		new SmileyAdapter(context);
		reSetPageSize();
	}

	/** Counts the pages again after SmileyAdapter.pageSize changed. */
	public static void reSetPageSize() {
		pageCount = SmileyAdapter.getPageNoCount();
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridView grid = (GridView) LayoutInflater.from(mContext).inflate(R.layout.smiley_grid, parent, false);
		grid.setNumColumns(numColumns);
		SmileyAdapter adapter = new SmileyAdapter(mContext);
		adapter.setPageNo(position);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(listener);
		return grid;
	}
}
