/*
 * A long press on a cell starts a drag. startDrag snapshots the cell into an ImageView that floats
 * in the window. While that view exists, onInterceptTouchEvent takes every touch, and onTouchEvent
 * moves the image with the finger and swaps the dragged item into each cell it passes, through
 * AppAdapter. Up or cancel ends the drag, removes the image and refreshes the adapter.
 * dragImageView being non-null is the only sign that a drag is on.
 */
package com.nd.android.u.cloud.ui.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nd.android.u.cloud.ui.adapter.AppAdapter;

/**
 * An app grid whose icons can be moved: a long press picks an icon up, its image follows the
 * finger, and each cell it passes over swaps places with it (AppAdapter.exchange) until it is let
 * go. The image floats in the window, so it is placed deviationTop (the height of what lies above
 * the grid in the screen) lower than the finger's place in the grid.
 */
public class DragGridView extends GridView {
	/**
	 * Added to the image's y, since the window places it from the window's top and not the grid's.
	 */
	private int deviationTop;
	/**
	 * The adapter position the dragged item now holds; it follows each swap and is
	 * INVALID_POSITION when no drag is on.
	 */
	private int dragPosition = AdapterView.INVALID_POSITION;
	/**
	 * The finger's offset inside the picked cell, so the image keeps the same spot under the
	 * finger.
	 */
	private int dragPointX;
	private int dragPointY;
	private ImageView dragImageView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Taken at ACTION_DOWN, because the long-click callback gives no touch point.
	 */
	private int lastX;
	private int lastY;

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	/** Height of the views above the grid in the window. */
	public void setDeviationTop(int deviationTop) {
		this.deviationTop = deviationTop;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
		}
		// During a drag every event is taken from the children, so moves reach onTouchEvent.
		return dragImageView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragImageView == null) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDrag(x, y);
			// For example, dragging from 2 over cell 5 calls exchange(2, 5) and sets dragPosition
			// to 5; moving on to 6 then calls exchange(5, 6).
			int position = pointToPosition(x, y);
			if (position != AdapterView.INVALID_POSITION && position != dragPosition
					&& getAdapter() instanceof AppAdapter) {
				((AppAdapter) getAdapter()).exchange(dragPosition, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// Every event is consumed while dragging.
		return true;
	}

	private void startDrag(View item, int position) {
		// Ends any drag that is still on before a new one starts.
		stopDrag();
		dragPosition = position;
		// For example, a touch at x 130 on a cell whose left is 100 gives dragPointX 30.
		dragPointX = lastX - item.getLeft();
		dragPointY = lastY - item.getTop();
		item.setDrawingCacheEnabled(true);
		Bitmap cache = item.getDrawingCache();
		// The bitmap is taken before the cache is turned off; with no cache the image shows
		// nothing.
		Bitmap bm = cache == null ? null : Bitmap.createBitmap(cache);
		item.setDrawingCacheEnabled(false);
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Neither focusable nor touchable, so touches pass through the image to the grid.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.alpha = 0.8f;
		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bm);
		// For example, lastX 130, dragPointX 30 and a grid left of 0 put the image's left at 100,
		// on the cell's own left.
		placeDrag(lastX, lastY);
		windowManager.addView(dragImageView, windowParams);
		if (getAdapter() instanceof AppAdapter) {
			((AppAdapter) getAdapter()).showDropItem(true);
			((AppAdapter) getAdapter()).exchange(position, position);
		}
	}

	private void placeDrag(int x, int y) {
		// getLeft adds the grid's horizontal place in its parent, while the vertical place comes
		// from deviationTop instead.
		windowParams.x = x - dragPointX + getLeft();
		windowParams.y = y - dragPointY + deviationTop;
	}

	private void moveDrag(int x, int y) {
		placeDrag(x, y);
		windowManager.updateViewLayout(dragImageView, windowParams);
	}

	private void stopDrag() {
		// When no drag is on, only dragPosition is reset.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
			if (getAdapter() instanceof AppAdapter) {
				((AppAdapter) getAdapter()).showDropItem(false);
				((AppAdapter) getAdapter()).notifyDataSetChanged();
			}
		}
		dragPosition = AdapterView.INVALID_POSITION;
	}
}
