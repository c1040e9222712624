/*
 * Lets links in the text take taps, while other taps fall through to the parent row. onTouchEvent
 * clears mLinkHit, lets TextView run its movement method, and returns mLinkHit. When that method
 * is LocalLinkMovementMethod, it sets mLinkHit only if the touch landed on a ClickableSpan, so a
 * false return hands the gesture to the view that holds the text.
 */
package com.nd.android.u.weibo.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links (topics, mentions, web addresses) react to taps while a tap elsewhere on
 * the text goes on to the list row that holds it. Use with {@link LocalLinkMovementMethod}.
 */
public class ProTextView extends TextView {
    /**
     * Set by LocalLinkMovementMethod during super.onTouchEvent and read right after, so it only
     * speaks for the current event.
     */
    private boolean mLinkHit;

    public ProTextView(Context context) {
        super(context);
    }

    public ProTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before each event so a hit from an earlier event is not reported again.
        mLinkHit = false;
        super.onTouchEvent(event);
        // The result of super is dropped; returning false when no link was hit lets the parent row
        // get the tap.
        return mLinkHit;
    }

    /** Runs a tapped link's ClickableSpan and tells a ProTextView that a link was hit. */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod sInstance;

        /**
         * One shared instance serves every text view; it holds no per-view state, since the view
         * and text are passed to each call.
         */
        public static LocalLinkMovementMethod getInstance_2() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up are matched against links; moves and other actions go to Touch,
            // which scrolls the text.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }
            // The touch point is turned into layout coordinates, with padding removed and scroll
            // added, so the offset lookup finds the character under the finger.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            ClickableSpan[] links = new ClickableSpan[0];
            if (layout != null) {
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                links = buffer.getSpans(offset, offset, ClickableSpan.class);
            }
            // With no link under the finger, the selection is cleared so an earlier pressed link
            // loses its highlight, and false leaves mLinkHit unset.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            // Down selects the link's text as a pressed highlight and up runs its onClick; with
            // overlapping spans only the first one found is used.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            if (widget instanceof ProTextView) {
                ((ProTextView) widget).mLinkHit = true;
            }
            return true;
        }
    }
}
