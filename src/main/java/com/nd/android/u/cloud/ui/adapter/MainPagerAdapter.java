package com.nd.android.u.cloud.ui.adapter;

import android.view.View;

import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/** Pages of ready-made views (as AdAdapter), each named by its title for the tab indicator. */
public class MainPagerAdapter extends AdAdapter implements TitleProvider {
	private final ArrayList<String> mTitles;

	public MainPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
		super(views);
		mTitles = titles;
	}

	public String getTitle(int position) {
		return mTitles.get(position);
	}
}
