/*
 * Pairs a menu label with an icon resource id for a function menu; the constructor sets both and
 * setters may replace them.
 */
package com.nd.android.u.cloud.bean;

/**
 * 群/用户功能菜单中的一项.
 */
public class GroupFruction {
	private String name;
	private int icon; // 图标资源, 0 为无

	public GroupFruction(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
