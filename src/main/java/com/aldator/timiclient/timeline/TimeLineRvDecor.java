/*
 * FrameLayout that acts as a nested scrolling parent and lets its scrolling child be pulled down
 * past its top. Unconsumed downward pulls move this layout's own scroll into negative values,
 * capped at 400 pixels, and each scrollTo reports the pull as a fraction to the listener. When the
 * child scrolls back the other way, the layout takes back the pull first. When the nested scroll
 * stops, a scroller animates it back to zero through computeScroll. A grey line is drawn in the
 * area above the content that a pull reveals.
 */
package com.aldator.timiclient.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

public class TimeLineRvDecor extends FrameLayout implements NestedScrollingParent{

    private NestedScrollingParentHelper parentHelper;
    private static final int MAX_SCROLL = 400;

    private ScrollerCompat mScroller;
    private Paint mPaint;
    private OnPullListener mOnPullListener;

    public TimeLineRvDecor(Context context) {
        this(context,null);
    }

    public TimeLineRvDecor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TimeLineRvDecor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        parentHelper = new NestedScrollingParentHelper(this);
        mScroller = ScrollerCompat.create(getContext(), new AccelerateInterpolator());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xffeeeeee);
        setWillNotDraw(false);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts every nested scroll on any axis, so the child always reports its scroll here.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View child) {
        float scrollY = getScrollY();
        // Only a pulled-down state needs to spring back; zero or positive scroll is left alone.
        if(scrollY < 0){
            smoothScrollTo(0,0);
        }
        parentHelper.onStopNestedScroll(child);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        float scrollY = getScrollY();
        if(dyUnconsumed < 0) {
            // Clamps the pull at -400, e.g. scrollY -350 with dyUnconsumed -100 would reach -450,
            // so it scrolls by -400 - (-350) = -50 instead.
            if((dyUnconsumed + scrollY) >= -MAX_SCROLL){
                scrollBy(0, dyUnconsumed);
            }else{
                scrollBy(0,(int) (-MAX_SCROLL - scrollY));
            }
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        float scrollY = getScrollY();
        // While pulled and the child moves back the other way, the layout consumes that scroll
        // first, e.g. scrollY -30 with dy 50 consumes 30, returns to 0 and leaves 20 for the
        // child.
        if(scrollY < 0 && dy > 0){
            if(Math.abs(scrollY) >= Math.abs(dy)){
                consumed[1] = dy;
                scrollBy(0,dy);
            }else{
                consumed[1] = -(int) scrollY;
                scrollBy(0,-(int)scrollY);
            }
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings are never consumed, so the child flings normally.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // scrollBy also ends up here, so every pull updates the listener, e.g. y = -200 gives 200
        // / 400 = 0.5.
        if(mOnPullListener != null && y <= 0){
            mOnPullListener.onPull(Math.abs(y) / (float)MAX_SCROLL);
        }
    }

    private void smoothScrollTo(int destX, int destY){
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int dx = destX - scrollX;
        int dy = destY - scrollY;
        // Uses the scroller's default duration; invalidate triggers computeScroll on the next
        // draw.
        mScroller.startScroll(scrollX,scrollY,dx,dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current position and schedules another frame until
        // the animation ends.
        if(mScroller.computeScrollOffset()){
            scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        // Draws from y = -400 to 0 in scrolled coordinates, the region above the content that only
        // shows while pulled.
        canvas.drawLine(centerX, -MAX_SCROLL, centerX, 0, mPaint);
    }

    public void setOnPullListener(OnPullListener onPullListener) {
        mOnPullListener = onPullListener;
    }

    /**
     * Receives the pull amount from 0 to 1 as the layout scrolls.
     */
    public interface OnPullListener {
        void onPull(float transformPercent);
    }
}
