package com.nd.android.u.cloud.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready-made views, such as the app centre's ad pictures. The list is the caller's: it is
 * refilled when the ads arrive, and notifyDataSetChanged then rebuilds every page.
 */
public class AdAdapter extends PagerAdapter {
	private final List<View> mViews;

	public AdAdapter(List<View> views) {
		mViews = views;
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

	@Override
	public int getItemPosition(Object object) {
		// the pages are replaced, not moved
		return POSITION_NONE;
	}
}
