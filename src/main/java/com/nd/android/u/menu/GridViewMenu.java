/*
 * Builds a focusable, full-width popup whose grid has one cell per MenuItem, showing its title and
 * icon. The caller's listener receives taps, and the position it gets indexes the item list.
 */
package com.nd.android.u.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.weibo.R;

import java.util.List;

/**
 * A pop-up menu of icons in a grid, shown at the bottom of the parent view as soon as it is made;
 * a tap goes to the listener with the choice's position.
 */
public class GridViewMenu extends PopupWindow {

	public GridViewMenu(View contentView, View parent, final Context context, final List<MenuItem> items,
			AdapterView.OnItemClickListener listener) {
		// Being focusable lets the popup take key events such as Back, so it can be dismissed.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		GridView grid = (GridView) contentView.findViewById(R.id.menu_gridview);
		// Uses up to four columns and never zero: two items give two columns, seven give four
		// columns in two rows, and an empty list gives one.
		grid.setNumColumns(Math.min(4, Math.max(1, items.size())));
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				// A recycled cell is reused as it is; its text and image are overwritten below.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, group, false);
				}
				MenuItem item = items.get(position);
				((TextView) convertView.findViewById(R.id.menu_item_tv)).setText(item.getTitle());
				((ImageView) convertView.findViewById(R.id.menu_item_img)).setImageResource(item.getIcon());
				return convertView;
			}
		});
		grid.setOnItemClickListener(listener);
		// A transparent background is set together with outside-touchable, so a touch outside the
		// menu closes it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// Because the popup is shown from the constructor, parent must already be attached to a
		// window when this is built.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
