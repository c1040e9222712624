/*
 * Turns the keys of SmileyMap.SMILEY_MAP into a sorted list of drawable ids and shows each one as
 * a fixed-size square ImageView cell. Rows are reused, so each call only swaps the picture.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.bean.SmileyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The smiley picker's grid: one cell per smiley picture of SmileyMap.SMILEY_MAP; an item is the
 * picture's drawable id, which maps to the smiley's text code.
 */
public class SmileyGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Integer> mSmileys;

    public SmileyGridViewAdapter(Context context) {
        mContext = context;
        // The key set is copied once; sorting by drawable id gives the grid the same order every
        // time it is built.
        mSmileys = new ArrayList<Integer>(SmileyMap.SMILEY_MAP.keySet());
        Collections.sort(mSmileys);
    }

    @Override
    public int getCount() {
        return mSmileys.size();
    }

    @Override
    public Integer getItem(int position) {
        return mSmileys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id because the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 36 dp converted to pixels, e.g. density 2.0 gives 72 px per side.
            int size = (int) (36 * mContext.getResources().getDisplayMetrics().density);
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageView.setImageResource(mSmileys.get(position));
        return imageView;
    }
}
