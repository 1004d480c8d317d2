/*
 * A horizontal scroller that tells listeners when a scroll starts and when it settles or reaches
 * the right end. onScrollChanged tracks whether the content has moved away since the last stop. It
 * fires the start callback on the first step larger than edgeTolerance. It fires the end callback
 * when a step shrinks back to the tolerance or the end is reached, but only while no finger is
 * down. The touching flag is set on ACTION_DOWN in onInterceptTouchEvent and cleared on up or
 * cancel in onTouchEvent, which also reports an end when the touch ended without any scroll.
 */
package com.online.strategium.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorScrollViewWithEnd extends HorizontalScrollView { // helper to get an event from ScrollView when scroll position is at the end

    private OnScrollEndListener endScrollListener;
    private OnScrollStartListener startScrollListener;
    private boolean flinging;
    private int edgeTolerance = 1;          // max scroll delta that counts as stopped
    private boolean scrolledAway;
    private boolean touching;

    public HorScrollViewWithEnd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts as the end within 10 px of the maximum. Example: child 1000 wide in a 400 wide view
     * gives range 600, so offsets from 590 are at the end.
     */
    public boolean isAtEnd() {
        return this.computeHorizontalScrollOffset() >= getMaxScrollRange() - 10;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        this.flinging = true;
    }

    /**
     * Requires a child at index 0; its measured width minus this view's width is how far the
     * content can move.
     */
    public int getMaxScrollRange() {
        return getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
    }

    public HorScrollViewWithEnd.OnScrollEndListener getOnEndScrollListener() {
        return this.endScrollListener;
    }

    public HorScrollViewWithEnd.OnScrollStartListener getOnStartScrollListener() {
        return this.startScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Example: l=120, oldl=100 is a step of 20, so this is not at the edge; a later step of 1
        // counts as stopped.
        boolean atEdge = Math.abs(l - oldl) <= this.edgeTolerance ? true : false;

        if (!atEdge) {
            if (!this.scrolledAway) {
                if (this.startScrollListener != null) {
                    this.startScrollListener.onScrollStart();
                }
            }

            this.scrolledAway = true;
        }

        // Clearing scrolledAway here means the end callback fires once per scroll, and the next
        // real movement fires a new start.
        if (this.scrolledAway && (atEdge || this.isAtEnd())) {
            this.scrolledAway = false;
            if (!touching) {
                if (this.endScrollListener != null) {
                    this.endScrollListener.onScrollEnd();
                }
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first so scrolling and flinging continue as usual; the
        // flags are updated afterwards.
        boolean flag = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // A release with no scroll since the last stop reports an end at once and consumes the
            // event.
            if (!this.scrolledAway) {
                if (this.endScrollListener != null) {
                    this.endScrollListener.onScrollEnd();
                }
                return true;
            }
        }
        return flag;
    }

    public void setOnEndScrollListener(HorScrollViewWithEnd.OnScrollEndListener onEndScrollListener) {
        this.endScrollListener = onEndScrollListener;
    }

    public void setOnStartScrollListener(HorScrollViewWithEnd.OnScrollStartListener onStartScrollListener) {
        this.startScrollListener = onStartScrollListener;
    }

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    public interface OnScrollStartListener {
        void onScrollStart();
    }

}
