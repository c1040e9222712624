/*
 * A header row is added above the list, hidden by a negative top padding equal to its measured
 * height. onTouchEvent tracks a pull that starts while the header row is the first visible
 * position and turns finger travel into header padding. The pull moves through the states below.
 * Releasing in RELEASE_TO_REFRESH switches to REFRESHING and calls the listener, and touch
 * handling stays off until onRefreshComplete returns the state to DONE. setState keeps the arrow,
 * progress bar, tip text and padding in line with the state.
 */
package com.nd.teamfile.appwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.teamfile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-down header: pulled at the top past the header's height and released,
 * it calls its OnRefreshListener, and shows "refreshing" until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {
	/** A pull is this many times longer than the header it reveals. */
	private static final int RATIO = 3;
	/**
	 * States of the header: hidden, partly pulled, pulled far enough to refresh on release, and
	 * refreshing.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh(boolean needLoadMore);
	}

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * A negative value means no pull is being tracked in the current gesture.
	 */
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeadView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_list_view_header, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unconstrained before layout so its natural height is known for the hiding
		// padding and the release threshold.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added as a header that cannot be selected, so it sits at position 0 and
		// getFirstVisiblePosition() == 0 means it is on screen.
		addHeaderView(mHeadView, null, false);
		// DONE applies the padding of -mHeadHeight, so the header starts hidden.
		setState(DONE);
	}

	/** Pulling refreshes only once a listener is set. */
	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE);
		// The last-updated label shows the local time at which the refresh completed.
		mLastUpdatedTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener, or while refreshing, every touch goes straight to the ListView.
		if (mRefreshListener != null && mState != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that began mid-list starts tracking once the list reaches the top.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = event.getY();
				}
				if (mStartY >= 0) {
					// For example, with a header 80 px high, a 300 px drag gives pull 100, which
					// is at least 80, so the state is RELEASE_TO_REFRESH and the top padding is
					// 20; a 180 px drag gives 60, PULL_TO_REFRESH and padding -20, leaving the
					// header partly hidden.
					int pull = (int) ((event.getY() - mStartY) / RATIO);
					if (pull > 0) {
						setState(pull >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						mHeadView.setPadding(0, pull - mHeadHeight, 0, 0);
						// Consuming the move keeps the list from scrolling while the header is
						// being pulled.
						return true;
					}
					// A finger back at or above the start point hides the header again.
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				// Only a release past the threshold refreshes; a cancelled gesture in that state
				// refreshes too, since both actions share this branch.
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mRefreshListener.onRefresh(false);
					return true;
				}
				setState(DONE);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mArrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow flips 180 degrees once releasing would refresh.
		mArrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		if (state == REFRESHING) {
			mTipsTextView.setText(R.string.refreshing);
			// Zero padding shows the whole header while refreshing; PULL_TO_REFRESH leaves the
			// padding set by the move handler.
			mHeadView.setPadding(0, 0, 0, 0);
		} else if (state == RELEASE_TO_REFRESH) {
			mTipsTextView.setText(R.string.release_to_refresh);
		} else {
			mTipsTextView.setText(R.string.pull_to_refresh);
			if (state == DONE) {
				mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			}
		}
	}
}
