package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the app's extended ViewPagerIndicator TitlePageIndicator (TitlePageIndicatorExl),
 * which no registry serves: a row of the pager's page titles (from its {@link TitleProvider}
 * adapter); the current page's title is highlighted and, with the Underline style, underlined.
 * Tapping a title shows its page. Each page selection is also sent to the handler given with
 * setmHandler as an empty message whose what is the page position. The titles take colours that read
 * on the background behind them: the nearest solid view colour, else the theme's window colour.
 */
public class TitlePageIndicatorExl extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    public enum IndicatorStyle {
        None, Underline
    }

    // on a dark background: light yellow and white; on a light one: black and dark grey
    private static final int COLOR_SELECTED_ON_DARK = 0xFFFFFF80;
    private static final int COLOR_NORMAL_ON_DARK = 0xFFFFFFFF;
    private static final int COLOR_SELECTED_ON_LIGHT = 0xFF000000;
    private static final int COLOR_NORMAL_ON_LIGHT = 0xFF595959;

    private final Paint mFooterPaint = new Paint();
    private ViewPager mViewPager;
    private Handler mHandler;
    private IndicatorStyle mStyle = IndicatorStyle.None;
    private int mCurrentPage;

    public TitlePageIndicatorExl(Context context) {
        this(context, null);
    }

    public TitlePageIndicatorExl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        view.setOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = view.getAdapter();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(((TitleProvider) adapter).getTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            title.setTag(i);
            title.setOnClickListener(this);
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(view.getCurrentItem());
    }

    public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
        mStyle = indicatorStyle;
        invalidate();
    }

    public void setmHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onClick(View v) {
        mViewPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void select(int position) {
        mCurrentPage = position;
        boolean light = onLightBackground();
        int selected = light ? COLOR_SELECTED_ON_LIGHT : COLOR_SELECTED_ON_DARK;
        mFooterPaint.setColor(selected);
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            title.setTextColor(i == position ? selected : light ? COLOR_NORMAL_ON_LIGHT : COLOR_NORMAL_ON_DARK);
            title.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    private boolean onLightBackground() {
        int color = Color.WHITE;
        TypedValue window = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, window, true)) {
            color = window.data;
        }
        for (ViewParent v = this; v instanceof View; v = v.getParent()) {
            if (((View) v).getBackground() instanceof ColorDrawable
                    && Color.alpha(((ColorDrawable) ((View) v).getBackground()).getColor()) != 0) {
                color = ((ColorDrawable) ((View) v).getBackground()).getColor();
                break;
            }
        }
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View current = getChildAt(mCurrentPage);
        if (mStyle == IndicatorStyle.Underline && current != null) {
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(current.getLeft(), getHeight() - height, current.getRight(), getHeight(),
                    mFooterPaint);
        }
    }
}
