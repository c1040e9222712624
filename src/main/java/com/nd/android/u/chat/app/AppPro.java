package com.nd.android.u.chat.app;

import com.nd.android.u.menu.MenuItem;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.oap.zxedu.R;

import java.util.List;

/**
 * The apps of the chat's app panel (picture, camera...): the raw list chat_apps, one
 * "title,icon" a line.
 */
public class AppPro {
	private static AppPro instance;

	public static synchronized AppPro getInstance() {
		if (instance == null) {
			instance = new AppPro();
		}
		return instance;
	}

	public List<MenuItem> getChatApp() {
		return MenuItemhelper.getInstance().getMenuItemList(R.raw.chat_apps);
	}
}
