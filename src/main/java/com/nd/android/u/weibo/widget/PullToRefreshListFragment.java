package com.nd.android.u.weibo.widget;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A ListFragment whose list is a pull-to-refresh list made by the subclass: the list of the
 * standard layout is swapped for it, and its inner list (id android.R.id.list) becomes the
 * fragment's list.
 */
public abstract class PullToRefreshListFragment extends ListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        ListView lv = (ListView) layout.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) lv.getParent();
        int lvIndex = parent.indexOfChild(lv);
        parent.removeViewAt(lvIndex);
        parent.addView(onCreatePullToRefreshListView(inflater, savedInstanceState), lvIndex, lv.getLayoutParams());
        return layout;
    }

    protected abstract PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater,
            Bundle savedInstanceState);
}
