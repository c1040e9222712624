/*
 * A lazily created singleton that turns a raw text resource into MenuItem objects, resolving icon
 * names through the application's resources. Blank lines are skipped.
 */
package com.nd.android.u.menu;

import android.content.Context;

import com.nd.android.u.cloud.OapApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a menu from a raw resource: one choice a line, "title,icon" where icon names a drawable
 * (it may be left out).
 */
public class MenuItemhelper {
	private static MenuItemhelper instance;

	public static synchronized MenuItemhelper getInstance() {
		if (instance == null) {
			instance = new MenuItemhelper();
		}
		return instance;
	}

	public List<MenuItem> getMenuItemList(int rawId) {
		Context context = OapApplication.getContext();
		List<MenuItem> items = new ArrayList<MenuItem>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(rawId), "UTF-8"));
			try {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().length() == 0) {
						continue;
					}
					// The line is split into at most two parts, so any further commas stay in the
					// icon part; "Share,ic_share" gives title "Share" and icon name "ic_share".
					String[] parts = line.split(",", 2);
					// getIdentifier returns 0 for a name with no drawable, the same as an omitted
					// icon.
					int icon = parts.length > 1 ? context.getResources().getIdentifier(parts[1].trim(),
							"drawable", context.getPackageName()) : 0;
					items.add(new MenuItem(parts[0].trim(), icon));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A read failure is rethrown unchecked, so callers never get a partial list.
			throw new IllegalStateException("menu " + rawId, e);
		}
		return items;
	}
}
