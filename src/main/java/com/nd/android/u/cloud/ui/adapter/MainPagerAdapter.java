package com.nd.android.u.cloud.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/** Pages of ready-made views, each named by its title for the tab indicator. */
public class MainPagerAdapter extends PagerAdapter implements TitleProvider {
	private final ArrayList<View> mViews;
	private final ArrayList<String> mTitles;

	public MainPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
		mViews = views;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public String getTitle(int position) {
		return mTitles.get(position);
	}
}
