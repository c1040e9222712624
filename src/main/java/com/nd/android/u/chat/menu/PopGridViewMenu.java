package com.nd.android.u.chat.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.menu.GridViewMenu;
import com.nd.android.u.menu.MenuItem;

import java.util.List;

/**
 * The chat screens' pop-up grid menu, shown at the bottom of the parent when made; hideMenu
 * closes it.
 */
public class PopGridViewMenu extends GridViewMenu {

	public PopGridViewMenu(View contentView, View parent, Context context, List<MenuItem> items,
			AdapterView.OnItemClickListener listener) {
		super(contentView, parent, context, items, listener);
	}

	public void hideMenu() {
		if (isShowing()) {
			dismiss();
		}
	}
}
