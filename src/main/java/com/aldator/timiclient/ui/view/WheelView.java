/*
 * Keeps one current index and one pixel offset, and draws the adapter's items around that index
 * shifted by the offset. Finger moves, flings and settle animations all end up in doScroll, which
 * converts whole item heights of offset into index changes, clamps at both ends and notifies
 * listeners through changeCurrentItem. A single Scroller drives both flings and settles;
 * computeScroll feeds its per-frame deltas into doScroll, halts a fling at either end, and starts
 * justify once motion stops off-centre.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows the adapter's items around the current one, scrolls and flings
 * with the finger, settles on the nearest item and tells the listeners each time the current item
 * changes.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Length of the settle animation in milliseconds.
     */
    private static final int JUSTIFY_DURATION = 200;
    private static final int ITEM_COLOR = 0xff9b9b9b;
    private static final int CURRENT_ITEM_COLOR = 0xff414152;
    private static final int LINE_COLOR = 0xffe1e1e1;

    private WheelAdapter mAdapter;
    /**
     * Index of the item drawn in the band; doScroll moves it as whole items are passed.
     */
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Called in the order added, once per index change.
     */
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    private final TextPaint mItemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCurrentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /**
     * One row's height, 40 dp in pixels (80 px at density 2); the unit of all scroll arithmetic.
     */
    private final int mItemHeight;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * How far the items are drawn below their resting place, in pixels; less than one item once
     * doScroll has run.
     */
    private int mScrollingOffset;
    /**
     * The Scroller reports absolute positions, so this keeps the previous one and computeScroll
     * passes on only the change.
     */
    private int mLastScrollY;
    private float mLastTouchY;
    /**
     * True from down until up or cancel; while set, computeScroll does not start a settle.
     */
    private boolean mTouching;
    /**
     * Set while a settle runs, which exempts it from the end-stop in computeScroll so it can
     * finish snapping at the first or last item.
     */
    private boolean mJustifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemPaint.setTextSize(17 * density);
        mItemPaint.setColor(ITEM_COLOR);
        mItemPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setTextSize(19 * density);
        mCurrentPaint.setColor(CURRENT_ITEM_COLOR);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(density);
        mItemHeight = (int) (40 * density);

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves straight to index; an index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        // The same index also returns early, so listeners hear only real changes.
        if (getItemsCount() == 0 || index < 0 || index >= getItemsCount() || index == mCurrentItem) {
            return;
        }
        // Stops any fling or settle, which would otherwise keep moving the wheel away from the new
        // index.
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        changeCurrentItem(index);
    }

    /**
     * The adapter's text for index, or null without an adapter.
     */
    public String getTextItem(int index) {
        return mAdapter == null ? null : mAdapter.getItem(index);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        // Iterates over a copy so a listener can add another listener during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemsCount();
        float textWidth = 0;
        // The widest of the first items; the adapters here repeat or share one width.
        for (int i = 0; i < Math.min(count, 100); i++) {
            String text = mAdapter.getItem(i);
            if (text != null) {
                textWidth = Math.max(textWidth, mCurrentPaint.measureText(text));
            }
        }
        // Adds one item height as room beside the text, e.g. 120 px of text at density 1 gives 160
        // px plus padding.
        int width = (int) textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        int count = getItemsCount();
        // Draws one item past each edge of the window, e.g. 5 visible gives half 3 and indices
        // current-3 to current+3, so an item can slide in while the offset is non-zero.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            TextPaint paint = i == 0 ? mCurrentPaint : mItemPaint;
            float y = centerY + i * mItemHeight + mScrollingOffset;
            // Ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
            // vertically on y.
            float baseline = y - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
        }

        // The band of the current item.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mJustifying = false;
                mScroller.forceFinished(true);
                mLastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once the wheel is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast drops fractions, and mLastTouchY only moves after a whole pixel, so
                // slow drags still add up.
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    doScroll(delta);
                    mLastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                // Velocity in pixels per second, capped at the platform's maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollY = 0;
                    // The fling range is practically unbounded; the real limits come from
                    // doScroll's clamping and the end-stop in computeScroll.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the items by delta pixels (down is positive, bringing earlier items in). Each whole
     * item passed changes the current item; the first and last items can't be passed.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        mScrollingOffset += delta;
        // Integer division truncates toward zero, so with 40 px items an offset of 95 passes 2
        // items and -95 passes -2.
        int passed = mScrollingOffset / mItemHeight;
        int position = mCurrentItem - passed;
        // Example: current 1 and offset 95 would reach -1, so passed becomes 1, position 0, and
        // the leftover 55 is cut to 0 below.
        if (position < 0) {
            passed = mCurrentItem;
            position = 0;
        } else if (position >= count) {
            passed = mCurrentItem - count + 1;
            position = count - 1;
        }
        // What remains after the passed items, e.g. current 5 and offset 95 becomes item 3 with
        // offset 15.
        int offset = mScrollingOffset - passed * mItemHeight;
        // No scrolling past the ends.
        if ((position == 0 && offset > 0) || (position == count - 1 && offset < 0)) {
            offset = 0;
        }
        mScrollingOffset = offset;
        if (position != mCurrentItem) {
            changeCurrentItem(position);
        } else {
            invalidate();
        }
    }

    /**
     * Settles on the item nearest the band.
     */
    private void justify() {
        if (mScrollingOffset == 0) {
            return;
        }
        // By default the wheel slides back to the current item's resting place.
        int delta = -mScrollingOffset;
        if (Math.abs(mScrollingOffset) > mItemHeight / 2) {
            // e.g. 30 px past a 40 px item goes on 10 px to the next one, where one exists.
            if (mScrollingOffset > 0 && mCurrentItem > 0) {
                delta = mItemHeight - mScrollingOffset;
            } else if (mScrollingOffset < 0 && mCurrentItem < getItemsCount() - 1) {
                delta = -mItemHeight - mScrollingOffset;
            }
        }
        // startScroll begins at 0, so the delta tracking restarts with it.
        mLastScrollY = 0;
        mJustifying = true;
        mScroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling stops at either end.
            if (!mJustifying && mScrollingOffset == 0
                    && (mCurrentItem == 0 || mCurrentItem == getItemsCount() - 1) && delta != 0) {
                mScroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        } else if (!mTouching) {
            if (mJustifying) {
                mJustifying = false;
            }
            // Once motion has stopped and the finger is up, any offset left between items starts a
            // settle; a finished settle leaves zero, so this does not loop.
            if (mScrollingOffset != 0) {
                justify();
            }
        }
    }
}
