package com.nd.android.u.menu;

/** One choice of a pop-up menu: its text and its icon (a drawable id, 0 for none). */
public class MenuItem {
	private final String title;
	private final int icon;

	public MenuItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
