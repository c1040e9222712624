package com.nd.android.u.cloud.ui.adapter;

/** The same refreshing adapter as BaseRefreshAdapter, under the name the search adapters implement. */
public interface RefreshBaseAdapter extends BaseRefreshAdapter {
}
