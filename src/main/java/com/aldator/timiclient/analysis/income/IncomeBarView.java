/*
 * Draws a horizontal bar split into colored regions, one per CategoryData, each sized by its num,
 * and shows a tooltip with icon, title and percentage for the region under the finger. onLayout
 * splits the padded area into a top label band and a lower bar band. drawRegion records the bar
 * into a Picture once per data set and fills mRanges and mPercents, which drawLineAndLabel then
 * reads by the same index as mList. onTouchEvent follows one pointer's x in touchX and
 * invalidates, so each move repaints the marker and tooltip over the cached bar.
 */
package com.aldator.timiclient.analysis.income;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.lanbelio.collection.CollectionUtils;
import com.aldator.timiclient.domain.CategoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IncomeBarView extends View {
    /**
     * Sentinel for no tracked pointer; because -1 has every bit set, ANDing it with a pointer id
     * yields that id.
     */
    private static final long INVALIDATE_POINTER_ID = -1L;
    /**
     * Share of the padded height given to the bar; the label band takes LABEL_REGION_HEIGHT_RATIO
     * and the remaining 0.24 is split evenly above and below the bar.
     */
    private static final double COLOR_REGION_HEIGHT_RATIO = 0.36;
    private static final double LABEL_REGION_HEIGHT_RATIO = 0.4;
    /**
     * Smallest share of the total a region is drawn with, so tiny entries stay visible: with a
     * total of 100, every region is at least as wide as a value of 1.
     */
    private static final double MIN_REGION_WIDTH_RATIO = 0.01;

    @ColorInt
    private static final int LINE_COLOR = 0xff979797;
    @ColorInt
    private static final int BLANK_COLOR = 0xffffffff;

    /**
     * Pixels of BLANK_COLOR drawn between neighbouring regions; n regions use n - 1 gaps.
     */
    private static final int BLANK_WIDTH = 2;

    private List<CategoryData> mList;
    private boolean mNoLabel;

    private Rect mColorDrawRect = new Rect();
    private Rect mLabelDrawRect = new Rect();
    /**
     * Pixel span [start, end] of each drawn region, in mList order; rebuilt with the picture and
     * used to hit-test touchX.
     */
    private List<Pair<Integer, Integer>> mRanges = new ArrayList<>();
    /**
     * Each entry's real share of the total (0..1), before the minimum-width widening, shown as the
     * tooltip percentage.
     */
    private List<Double> mPercents = new ArrayList<>();
    /**
     * Cleared by setData; drawRegion then rebuilds mPicture, mRanges and mPercents and sets it
     * again.
     */
    private boolean mIsRegionValid = false;

    private Picture mPicture = new Picture();

    private Paint mRegionPaint;
    private Paint mLinePaint;
    private Paint mLabelPaint;
    private Paint mTitlePaint;

    /**
     * X of the tracked pointer in view coordinates, or null while nothing is pressed, in which
     * case no tooltip is drawn.
     */
    private Float touchX = null;

    public IncomeBarView(Context context) {
        super(context, null);
        init();
    }

    public IncomeBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IncomeBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mRegionPaint = new Paint();
        mRegionPaint.setStyle(Paint.Style.FILL);
        mRegionPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(LINE_COLOR);

        mLabelPaint = new Paint();
        mLabelPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setColor(0xffffffff);

        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(0xff000000);
    }

    /**
     * Stores the list reference itself and forces the bar to be re-recorded on the next draw.
     */
    public void setData(List<CategoryData> list) {
        this.mList = list;
        mIsRegionValid = false;
        invalidate();
    }

    /**
     * Read only in onDraw, so the change shows on the next redraw.
     */
    public void setNoLabel(boolean b) {
        mNoLabel = b;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final double h = getHeight() - getPaddingTop() - getPaddingBottom();

        mLabelDrawRect.left = getPaddingLeft();
        mLabelDrawRect.top = getPaddingTop();
        mLabelDrawRect.right = getWidth() - getPaddingRight();
        mLabelDrawRect.bottom = (int) (mLabelDrawRect.top + h * LABEL_REGION_HEIGHT_RATIO);

        mColorDrawRect.left = getPaddingLeft();
        // Example with a content height of 100: the label band spans 0..40 below the top padding,
        // the gap is 100 * 0.24 / 2 = 12, so the bar spans 52..88.
        mColorDrawRect.top = (int) (mLabelDrawRect.bottom + h *(1 - COLOR_REGION_HEIGHT_RATIO - LABEL_REGION_HEIGHT_RATIO) / 2);
        mColorDrawRect.right = getWidth() - getPaddingRight();
        mColorDrawRect.bottom = (int) (mColorDrawRect.top + h * COLOR_REGION_HEIGHT_RATIO);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRegion(canvas);

        if (!mNoLabel)
            drawLineAndLabel(canvas);
    }

    private void drawRegion(Canvas canvas) {
        // Recording happens only after data changes; other frames, such as touch updates that just
        // move the tooltip, replay the cached Picture.
        if (!mIsRegionValid) {
            mRanges.clear();
            mPercents.clear();

            Canvas c = mPicture.beginRecording(getWidth(), getHeight());

            if (!CollectionUtils.isEmpty(mList)) {
                // 扣除各区域之间的空白
                int width = mColorDrawRect.width() - BLANK_WIDTH * (mList.size() - 1);

                // width above is the bar minus its gaps, e.g. 300 px with 3 entries leaves 300 - 2
                // * 2 = 296 px for the regions.
                double sum = 0;
                for (CategoryData data : mList) {
                    sum += data.num;
                }

                // Entries below 1% of the total are widened to limit, and tmp becomes the adjusted
                // total so widened regions still fit: nums 60, 39.5 and 0.5 give limit 1 and tmp
                // 100 - 0.5 + 1 = 100.5.
                final double limit = sum * MIN_REGION_WIDTH_RATIO;
                double tmp = sum;
                for (CategoryData data : mList) {
                    // With a zero total every entry gets an equal share; num / sum is then NaN,
                    // which fails the comparison below, so tmp stays 0.
                    if (sum == 0) {
                        mPercents.add((double) (1f / mList.size()));
                    } else {
                        mPercents.add((double) data.num / sum);
                    }

                    if ((data.num / sum) < MIN_REGION_WIDTH_RATIO) {
                        tmp -= data.num;
                        tmp += limit;
                    }
                }

                // From here sum is the adjusted total used for widths, while mPercents keeps the
                // unadjusted shares.
                sum = tmp;

                int x = mColorDrawRect.left;

                for (CategoryData data : mList) {
                    // A gap is drawn only once x has moved past the left edge, so none precedes
                    // the first region.
                    if (x > mColorDrawRect.left) {
                        mRegionPaint.setColor(BLANK_COLOR);
                        c.drawRect(x, mColorDrawRect.top, x + BLANK_WIDTH, mColorDrawRect.bottom, mRegionPaint);

                        x += BLANK_WIDTH;
                    }

                    tmp = data.num > limit ? data.num : limit;

                    // Continuing the example: 296 * 60 / 100.5, 296 * 39.5 / 100.5 and 296 * 1 /
                    // 100.5 truncate to 176, 116 and 2 px, so the bar can end a few pixels short
                    // of its right edge.
                    double ratio = (tmp / sum);
                    // A zero total makes tmp / sum NaN, so the equal share replaces it.
                    if (sum == 0) {
                        ratio = 1f / mList.size();
                    }

                    int regionWidth = (int) (width * ratio);

                    mRegionPaint.setColor(data.color);
                    c.drawRect(x, mColorDrawRect.top, x + regionWidth, mColorDrawRect.bottom, mRegionPaint);

                    // Both ends count as inside and the next span starts BLANK_WIDTH later, so a
                    // touch strictly inside a gap matches no region.
                    mRanges.add(new Pair<>(x, x + regionWidth));

                    x += regionWidth;
                }
            }

            mPicture.endRecording();
            mIsRegionValid = true;
        }

        canvas.drawPicture(mPicture);
    }

    /**
     * Resource id and decoded bitmap of the icon last drawn, so decoding happens only when the
     * touched region's icon changes.
     */
    int mTmpResId;
    Bitmap mTmpBitmap;
    private void drawLineAndLabel(Canvas canvas) {
        if (touchX != null) {
            CategoryData data = null;
            double percent = 0;
            // Linear hit test; the matching index selects the entry in both mList and mPercents.
            for (int i = 0; i < mRanges.size(); i++) {
                Pair<Integer, Integer> pair = mRanges.get(i);
                if (touchX >= pair.first && touchX <= pair.second) {
                    data = mList.get(i);
                    percent = mPercents.get(i);
                    break;
                }
            }

            // Touches over a gap, or before any region is recorded, draw nothing.
            if (data == null)
                return;

            // The vertical marker is clamped to the bar's horizontal extent and runs from the
            // label band's bottom to the view's bottom.
            float x = touchX;

            if (touchX < mColorDrawRect.left) {
                x = mColorDrawRect.left;
            } else if (touchX > mColorDrawRect.right) {
                x = mColorDrawRect.right;
            }

            canvas.drawLine(x, mLabelDrawRect.bottom, x, getHeight(), mLinePaint);
            // The tooltip is 2.3 times as wide as the band is tall and centred on touchX, but kept
            // inside the band: with a 40 px band it is 92 px wide, and touches within 46 px of an
            // edge pin it to that edge.
            int labelWidth = (int) (mLabelDrawRect.height() * 2.3);

            int left;

            if (touchX < (mLabelDrawRect.left + labelWidth / 2))
                left = mLabelDrawRect.left;
            else if (touchX > (mLabelDrawRect.right - labelWidth / 2))
                left = mLabelDrawRect.right - labelWidth;
            else
                left = (int) (touchX - labelWidth / 2);

            RectF rectF = new RectF(left, mLabelDrawRect.top, left + labelWidth, mLabelDrawRect.bottom);
            // Fill first, then the outline with the line paint, so the border sits on top.
            canvas.drawRoundRect(rectF, 5f, 5f, mLabelPaint);
            canvas.drawRoundRect(rectF, 5f, 5f, mLinePaint);

            // Recycles the previous icon before decoding the new one, so at most one icon bitmap
            // is held.
            if (data.icoResId != mTmpResId) {
                if (mTmpBitmap != null) {
                    mTmpBitmap.recycle();
                    mTmpBitmap = null;
                }

                mTmpResId = data.icoResId;
                mTmpBitmap = BitmapFactory.decodeResource(getResources(), mTmpResId);
            }

            // The icon is a square of 66% of the band height inset by 17%, which centres it
            // vertically (17 + 66 + 17 = 100).
            final float size = mLabelDrawRect.height() * 0.66f;
            final float padding = mLabelDrawRect.height() * 0.17f;

            float xx = left + padding;
            float yy = mLabelDrawRect.top + padding;
            canvas.drawBitmap(mTmpBitmap, null, new RectF(xx, yy, xx + size, yy + size), mLabelPaint);

            // 说明
            mTitlePaint.setTextSize(mLabelDrawRect.height() * 0.2f);
            // Title and percentage start one band height from the tooltip's left, past the icon,
            // on baselines at 40% and 80% of the band.
            canvas.drawText(data.title, left + mLabelDrawRect.height(), (float) (mLabelDrawRect.top + mLabelDrawRect.height() * 0.4), mTitlePaint);

            // 百分比
            canvas.drawText(String.format(Locale.SIMPLIFIED_CHINESE, "%d%%", (int) Math.round((percent * 100))), left + mLabelDrawRect.height(), (float) (mLabelDrawRect.top + mLabelDrawRect.height() * 0.8), mTitlePaint);
        }
    }

    long mPointerId = INVALIDATE_POINTER_ID;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One pointer is followed at a time; other fingers are ignored until it lifts or the
        // gesture is cancelled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPointerId == INVALIDATE_POINTER_ID) {
                    // mPointerId is -1 here, so the AND stores the new pointer's id.
                    mPointerId &= event.getPointerId(event.getActionIndex());
                    touchX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPointerId == event.getPointerId(event.getActionIndex())) {
                    touchX = null;
                    mPointerId = INVALIDATE_POINTER_ID;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPointerId == event.getPointerId(event.getActionIndex())) {
                    touchX = event.getX();
                    invalidate();
                }
                break;
        }

        super.onTouchEvent(event);

        // Returning true for every event keeps the following MOVE and UP events coming to this
        // view.
        return true;
    }
}
