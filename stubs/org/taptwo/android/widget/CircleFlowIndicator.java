package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for android-viewflow's CircleFlowIndicator (that library is not on a registry): a
 * dot for each page of its ViewFlow, the current one filled.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	/**
	 * Radius and colours are fixed in this stub, while the library's indicator reads them from XML
	 * attributes such as radius, activeColor and inactiveColor.
	 */
	private static final int RADIUS = 8;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int current;

	public CircleFlowIndicator(Context context) {
		super(context);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		current = 0;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		current = position;
		invalidate();
	}

	private int count() {
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(Math.max(1, count()) * RADIUS * 4, widthMeasureSpec),
				resolveSize(RADIUS * 4, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < count(); i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(0xFF3A9EDF);
			canvas.drawCircle(RADIUS * 2 + i * RADIUS * 4, getHeight() / 2f, RADIUS, paint);
		}
	}
}
