package com.nd.android.u.cloud.ui.adapter;

/**
 * An adapter that redraws its rows when the images or data they show arrive later.
 */
public interface BaseRefreshAdapter {
	public void refresh();
}
