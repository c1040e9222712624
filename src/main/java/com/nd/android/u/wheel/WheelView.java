/*
 * Draws the items of a WheelViewAdapter around currentItem and turns drag distance into item
 * changes. Touch moves add to offset, which shifts the drawn rows. Each time offset passes half an
 * item height, currentItem steps by one and offset is brought back by one item height. On release
 * offset is reset, so the current item snaps to the centre. Scrolling listeners hear a start on
 * the first move of a drag or on an animated setCurrentItem, and a finish on release.
 */
package com.nd.android.u.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items turned by dragging up and down: the current item sits in the middle between
 * two lines, with visibleItems rows shown. A cyclic wheel wraps around from its last item to its
 * first.
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Row height is twice the 20sp text size, fixed at construction.
	 */
	private final int itemHeight;
	/** The drag not yet turned into whole items, in pixels. */
	private float offset;
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// A new adapter with fewer items pulls currentItem back to its last item, or to 0 when it
		// is empty.
		if (currentItem >= count()) {
			currentItem = Math.max(0, count() - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves to the item; animated, it is a turn of the wheel and tells the scrolling listeners. */
	public void setCurrentItem(int index, boolean animated) {
		if (count() == 0) {
			return;
		}
		// A cyclic wheel wraps the index (-1 with 12 items becomes 11); any other wheel clamps it
		// to the first or last item.
		index = cyclic ? Math.floorMod(index, count()) : Math.max(0, Math.min(index, count() - 1));
		// Animated only adds the start and finish notifications around the change; the item itself
		// is set at once.
		if (animated) {
			notifyStarted();
		}
		currentItem = index;
		invalidate();
		if (animated) {
			notifyFinished();
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows plus padding, within what the parent allows.
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		if (n == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		paint.setColor(adapter.getTextColor());
		// One extra row is drawn beyond each visible half, so rows sliding in with the offset are
		// not blank at the edge; with visibleItems 5, half is 3 and rows -3 to 3 are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = Math.floorMod(index, n);
			} else if (index < 0 || index >= n) {
				continue;
			}
			// Row i sits i item heights from the centre, shifted by the drag offset; the text is
			// moved down by half its ascent plus descent so it centres on that line.
			float y = centerY + i * itemHeight + offset;
			// Only the middle row (i = 0) is fully opaque; the others are faded.
			paint.setAlpha(i == 0 ? 255 : 120);
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setAlpha(255);
		// The two lines bound the middle row, half an item height above and below the centre.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				notifyStarted();
			}
			// Offset accumulates the drag. With itemHeight 80, a 50px downward drag gives offset
			// 50 > 40, so currentItem drops by one and offset becomes -30.
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the items above into the middle.
			while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
				currentItem = cyclic ? Math.floorMod(currentItem - 1, count()) : currentItem - 1;
				offset -= itemHeight;
			}
			// Dragging up moves to the following items; a non-cyclic wheel stops at its last item
			// and offset keeps growing past it.
			while (offset < -itemHeight / 2f && (cyclic || currentItem < count() - 1)) {
				currentItem = cyclic ? Math.floorMod(currentItem + 1, count()) : currentItem + 1;
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops the leftover drag, snapping to currentItem with no fling.
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				notifyFinished();
			}
			break;
		}
		return true;
	}

	private void notifyStarted() {
		// Listeners are copied so one can remove itself while it is being told.
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingStarted(this);
		}
	}

	private void notifyFinished() {
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}
}
