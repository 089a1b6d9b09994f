/*
 * ViewPager that reports taps to an OnSingleTouchListener and, when it has more than one child,
 * keeps its parent from taking over drags.
 */
package com.aldator.timiclient.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TlcViewPaper extends ViewPager {

    public TlcViewPaper(Context context) {
        super(context);
    }

    public TlcViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PointF downPoint = new PointF();

    OnSingleTouchListener onSingleTouchListener;

    public interface OnSingleTouchListener {
        public void onSingleTouch(View v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                // With more than one page, the parent is asked not to intercept on both down and
                // move, so swipes stay with the pager.
                if (getChildCount() > 1) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 1) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the down point counts as a tap. The listener runs and
                // the event is consumed, so ViewPager never sees that up event.
                if (PointF.length(ev.getX() - downPoint.x,
                        ev.getY() - downPoint.y) < 5.0f) {
                    onSingleTouch(this);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * It is public, so code can trigger a tap as well; without a listener it does nothing.
     */
    public void onSingleTouch(View v) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(v);
        }
    }

    public void setOnSingleTouchListener(
            OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }
}
