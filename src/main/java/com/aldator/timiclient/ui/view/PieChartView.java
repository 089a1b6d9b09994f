/*
 * Turns setItemsSizes values into slices whose angles are each size's share of their sum, drawn
 * clockwise from mRotation, so mRotation alone decides where the chart stands. setShowItem works
 * out the short turn that puts a slice's middle at the pointer, then either animates mRotation
 * there or jumps, and may notify the listener. A tap goes through onTouchEvent and findItem, which
 * undoes the rotation to find the slice, and then into setShowItem. Until the sizes have a
 * positive total nothing is drawn, setShowItem does nothing and touches fall through to View.
 */
package com.aldator.timiclient.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pie chart whose slices follow setItemsSizes and setItemsColors. The shown slice is turned to the
 * pointer at the bottom of the chart and drawn a little larger; a tap on a slice turns it there and
 * reports it to the listener.
 */
public class PieChartView extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 90 is straight down.
     */
    private static final float POINTER_ANGLE = 90f;
    private static final long ROTATE_DURATION = 300L;
    /**
     * Slices that are not shown are drawn at this share of the radius.
     */
    private static final float INNER_SCALE = 0.92f;

    private float[] mSizes = new float[0];
    private String[] mColors = new String[0];
    private int[] mColorValues = new int[0];
    /**
     * Sum of all sizes and the divisor of every angle, so zero or a negative total must switch off
     * drawing, taps and setShowItem.
     */
    private float mTotal;
    /**
     * Degrees added to every slice start. It is put back into 0 to 360 after each turn, but may
     * leave that range mid-animation: 350 turning by +20 passes 370, which becomes 10 at the end.
     */
    private float mRotation;
    /**
     * -1 means no slice is shown, so every slice draws at INNER_SCALE.
     */
    private int mShowIndex = -1;
    private boolean mAnimEnabled = true;
    /**
     * True from the start of an animated turn until it ends or is cancelled; taps are ignored
     * meanwhile.
     */
    private boolean mRotating;
    private ValueAnimator mAnimator;
    private OnPieChartItemSelectedLinstener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mTouchSlop;
    private float mDownX, mDownY;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemSelectedListener(OnPieChartItemSelectedLinstener listener) {
        mListener = listener;
    }

    /**
     * New sizes drop the shown slice; the total of the sizes is the whole circle.
     */
    public void setItemsSizes(float[] sizes) {
        mSizes = sizes;
        mTotal = 0;
        for (float size : sizes) {
            mTotal += size;
        }
        mShowIndex = -1;
        invalidate();
    }

    /**
     * Colours in Color.parseColor form, e.g. "#ff979797", one per slice.
     */
    public void setItemsColors(String[] colors) {
        mColors = colors;
        // A string that fails to parse becomes gray instead of throwing.
        mColorValues = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            try {
                mColorValues[i] = Color.parseColor(colors[i]);
            } catch (IllegalArgumentException e) {
                mColorValues[i] = Color.GRAY;
            }
        }
        invalidate();
    }

    public boolean isRotating() {
        return mRotating;
    }

    public boolean isAnimEnabled() {
        return mAnimEnabled;
    }

    /**
     * Turns the chart the short way round until the middle of slice index points down. With notify,
     * the listener hears of it once the chart is there. An index outside the slices does nothing.
     */
    public void setShowItem(final int index, boolean anim, final boolean notify) {
        if (index < 0 || index >= mSizes.length || mTotal <= 0) {
            return;
        }
        // Cancelling runs the old turn's end listener at once, which clears mRotating and
        // normalizes mRotation, so the new turn starts from where the old one stopped.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mShowIndex = index;
        // Sizes {1, 2, 3} give a total of 6, so slice 1 starts at 60, sweeps 120 and has its
        // middle at 120.
        float middle = getStartAngle(index) + getSweepAngle(index) / 2;
        // e.g. a slice centred on 30 degrees with no rotation yet turns by +60 to reach 90.
        final float delta = normalize180(POINTER_ANGLE - middle - mRotation);
        // A turn of exactly zero counts as clockwise.
        final boolean clockwise = delta >= 0;
        // A zero turn takes the branch below, so the listener is told at once even when animation
        // was asked for.
        if (anim && delta != 0) {
            mRotating = true;
            mAnimator = ValueAnimator.ofFloat(mRotation, mRotation + delta);
            mAnimator.setDuration(ROTATE_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mRotation = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean mCanceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Set only for this animator, so a cancelled turn never reports its slice.
                    mCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mRotating = false;
                    mRotation = normalize360(mRotation);
                    if (notify && !mCanceled) {
                        notifySelected(index, clockwise);
                    }
                }
            });
            mAnimator.start();
        } else {
            mRotation = normalize360(mRotation + delta);
            invalidate();
            if (notify) {
                notifySelected(index, clockwise);
            }
        }
    }

    private void notifySelected(int index, boolean clockwise) {
        if (mListener != null) {
            // The colour is null when fewer colours than sizes were given.
            String color = index < mColors.length ? mColors[index] : null;
            mListener.onPieChartItemSelected(this, index, color, mSizes[index], mSizes[index] / mTotal, clockwise, mRotation);
        }
    }

    private float getStartAngle(int index) {
        float sum = 0;
        for (int i = 0; i < index; i++) {
            sum += mSizes[i];
        }
        // Measured on the unrotated chart; onDraw and findItem add or remove mRotation themselves.
        return 360f * sum / mTotal;
    }

    private float getSweepAngle(int index) {
        return 360f * mSizes[index] / mTotal;
    }

    private static float normalize360(float angle) {
        angle %= 360f;
        return angle < 0 ? angle + 360f : angle;
    }

    private static float normalize180(float angle) {
        angle = normalize360(angle);
        // Gives the range above -180 up to 180, so a turn is never more than half a circle: 270
        // becomes -90, while exactly 180 stays +180 and counts as clockwise.
        return angle > 180f ? angle - 360f : angle;
    }

    private float getRadius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the shorter padded side, so the chart stays a circle centred in the padded area.
        return Math.min(w, h) / 2f;
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTotal <= 0) {
            return;
        }
        float cx = getCenterX();
        float cy = getCenterY();
        float radius = getRadius();
        float start = mRotation;
        for (int i = 0; i < mSizes.length; i++) {
            float sweep = getSweepAngle(i);
            // The shown slice keeps the full radius, the others are drawn a little smaller.
            float r = i == mShowIndex ? radius : radius * INNER_SCALE;
            mOval.set(cx - r, cy - r, cx + r, cy + r);
            mPaint.setColor(i < mColorValues.length ? mColorValues[i] : Color.GRAY);
            canvas.drawArc(mOval, start, sweep, true, mPaint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTotal <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Claiming the down event is what lets the later up event arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a release within touch slop of the press is a tap; drags are consumed and
                // do nothing.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    int index = findItem(event.getX(), event.getY());
                    if (index >= 0 && !mRotating) {
                        setShowItem(index, mAnimEnabled, true);
                    }
                    // Runs for every tap, even outside the chart or during a turn.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The slice under a point, or -1 outside the chart.
     */
    private int findItem(float x, float y) {
        float dx = x - getCenterX();
        float dy = y - getCenterY();
        // The test uses the full radius, so the ring outside a smaller unshown slice still selects
        // it.
        if (Math.sqrt(dx * dx + dy * dy) > getRadius()) {
            return -1;
        }
        // atan2 with y downward gives canvas angles; a tap straight below the centre gives 90, and
        // with mRotation 30 that is 60, which lies in slice 1 of sizes {1, 2, 3}.
        float angle = normalize360((float) Math.toDegrees(Math.atan2(dy, dx)) - mRotation);
        float start = 0;
        for (int i = 0; i < mSizes.length; i++) {
            float sweep = getSweepAngle(i);
            if (angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator from updating a detached view; the end listener still runs but does
        // not notify.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
