package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Stand-in for android-viewflow's ViewFlow, with the setHandler of the app's patched copy (that
 * library is not on a registry): the adapter's views side by side, one page shown at a time and
 * turned by swiping. A switch goes to the indicator and to the listener, through the handler
 * when one is set.
 */
public class ViewFlow extends AdapterView<Adapter> {
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int current;
	private float downX;
	private ViewSwitchListener listener;
	private FlowIndicator indicator;
	private Handler handler;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		current = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		this.indicator = indicator;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.listener = listener;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Public, as in the library: after a rotation the pages are laid out again. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(current);
	}

	@Override
	public void setSelection(int position) {
		if (position < 0 || position >= getChildCount() || position == current) {
			return;
		}
		current = position;
		requestLayout();
		invalidate();
		final View view = getSelectedView();
		if (indicator != null) {
			indicator.onSwitched(view, position);
		}
		if (listener != null) {
			Runnable tell = new Runnable() {
				@Override
				public void run() {
					listener.onSwitched(view, current);
				}
			};
			if (handler != null) {
				handler.post(tell);
			} else {
				tell.run();
			}
		}
	}

	private void populate() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		// This stub builds a view for every adapter item, while the library keeps only the current
		// page and a side buffer of neighbours loaded.
		for (int i = 0; i < count; i++) {
			addViewInLayout(adapter.getView(i, null, this), i,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		if (current >= count) {
			current = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			// Pages snap into place at each layout with no scrolling animation here, unlike the
			// library, which scrolls between pages with a Scroller and reports the scroll offset
			// to its indicator.
			int x = (i - current) * width;
			getChildAt(i).layout(x, 0, x + width, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 8f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (dx < -getWidth() / 4f) {
				setSelection(current + 1);
			} else if (dx > getWidth() / 4f) {
				setSelection(current - 1);
			}
		}
		return true;
	}
}
