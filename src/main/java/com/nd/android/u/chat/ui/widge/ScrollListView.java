package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that loads older records when pulled down at its top: a header row tells the state
 * (status titles: release, pull, loading), and letting go far enough calls the refresh listener
 * until onRefreshComplete.
 */
public class ScrollListView extends ListView {
	private static final int PULL = 1;
	private static final int RELEASE = 0;
	private static final int REFRESHING = 2;
	/** How far the list must be pulled, in pixels, before letting go refreshes it. */
	private static final int PULL_DISTANCE = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView headerText;
	private String[] statusTitles = { "", "", "" };
	private OnRefreshListener refreshListener;
	private int state = -1;
	private float startY = -1;

	public ScrollListView(Context context) {
		this(context, null);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 10, 0, 10);
		headerText.setVisibility(View.GONE);
		addHeaderView(headerText, null, false);
	}

	public void setStatusTitles(String[] titles) {
		statusTitles = titles;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(-1);
	}

	private void setState(int newState) {
		state = newState;
		if (state < 0) {
			headerText.setVisibility(View.GONE);
		} else {
			headerText.setText(statusTitles[state]);
			headerText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					float distance = ev.getY() - startY;
					setState(distance <= 0 ? -1 : distance > PULL_DISTANCE ? RELEASE : PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE && refreshListener != null) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else {
					setState(-1);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
