package com.nd.android.u.weibo.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup tied to an anchor view: subclasses build their content in onCreate (run by the
 * constructor) with setContentView; it drops down under the anchor and closes on a touch outside
 * it.
 */
public abstract class BetterPopupWindow {
    protected final View anchor;
    private final PopupWindow window;

    public BetterPopupWindow(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
        onCreate();
    }

    /** Builds the content; called by the constructor. */
    protected void onCreate() {
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    /** Shows the popup as a drop-down under the anchor, sized by its content. */
    public void showLikePopDownSelection() {
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
