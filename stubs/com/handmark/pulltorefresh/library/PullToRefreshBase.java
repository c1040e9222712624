package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library,
 * in the app's patched form with setElasticityConst), which no registry serves. It wraps a
 * refreshable view under a header: pulling the view down from its top shows the header (finger
 * distance divided by the elasticity constant); released past the header's height, or on
 * setRefreshing, it enters the refreshing state and runs the OnRefreshListener until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final LoadingLayout mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private float mElasticity = 2f;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** The ratio of finger distance to header distance while pulling. */
    public final void setElasticityConst(float elasticity) {
        mElasticity = elasticity;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Enters the refreshing state (if not already in it) and runs the refresh listener. */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.showRefreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.reset();
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return mHeader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
                && isReadyForPull()) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            mHeader.pull((int) (Math.max(0, ev.getY() - mDownY) / mElasticity));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            if (mHeader.isReleaseReady()) {
                setRefreshing(true);
            } else {
                mHeader.reset();
            }
            break;
        }
        return true;
    }

    /** The header: its label follows the pull, and it can show the time of the last update. */
    public static class LoadingLayout extends LinearLayout {
        private final TextView mLabel;
        private final TextView mLastUpdated;
        private final int mReleaseHeight;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mReleaseHeight = (int) (60 * getResources().getDisplayMetrics().density);
            mLabel = new TextView(context);
            mLastUpdated = new TextView(context);
            mLastUpdated.setVisibility(GONE);
            addView(mLabel);
            addView(mLastUpdated);
            reset();
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            mLastUpdated.setVisibility(label == null ? GONE : VISIBLE);
        }

        public void setTextColor(int color) {
            mLabel.setTextColor(color);
            mLastUpdated.setTextColor(color);
        }

        void pull(int distance) {
            mLabel.setText(distance >= mReleaseHeight ? "松开刷新" : "下拉刷新");
            setHeight(distance);
        }

        boolean isReleaseReady() {
            return getLayoutParams().height >= mReleaseHeight;
        }

        void showRefreshing() {
            mLabel.setText("正在刷新…");
            setHeight(mReleaseHeight);
        }

        void reset() {
            mLabel.setText("下拉刷新");
            setHeight(0);
        }

        private void setHeight(int height) {
            if (getLayoutParams() != null) {
                getLayoutParams().height = height;
                requestLayout();
            }
        }
    }
}
