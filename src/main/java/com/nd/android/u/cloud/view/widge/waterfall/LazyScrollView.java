package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener where it is as it scrolls: at the top, at the bottom of
 * its content, or in between, and every move with the old and new offsets.
 */
public class LazyScrollView extends ScrollView {
	private View view;
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The scrolled content (the only child). */
	public View getView() {
		view = getChildAt(0);
		return view;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		if (t <= 0) {
			onScrollListener.onTop();
		} else if (view != null && view.getMeasuredHeight() <= t + getHeight()) {
			onScrollListener.onBottom();
		} else {
			onScrollListener.onScroll();
		}
	}
}
