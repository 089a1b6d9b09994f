/*
 * Draws a two-series chart of income and outcome over the bound child mView and lets the user drag
 * to select a point. Selecting a point shows a floating board with that point's values and date.
 * onDraw computes each point's screen position and writes it into the Data objects. The touch
 * handler then reads those positions to find the nearest point, so a list must be drawn once
 * before touch selection can work. A footer below the chart shows one of two things. It is either
 * a date string between left and right arrows that forward clicks to OnEventListener, or a year
 * and month-day block that opens DailyBillActivity for the stored time.
 */
package com.aldator.timiclient.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.algorithm.MathUtils;
import com.lanbelio.android.DensityUtils;
import com.lanbelio.collection.CollectionUtils;
import com.aldator.timiclient.R;
import com.aldator.timiclient.dailyBill.DailyBillActivity;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BrokenLineView extends FrameLayout {
    public static final String TAG = "BrokenLineView";

    public interface OnEventListener {

        void onLeft();
        void onRight();
    }

    /**
     * One chart point. timeMillis, income and outcome come from the caller. The package-private
     * fields are overwritten on every draw.
     */
    public static class Data {
        public long timeMillis;
        public double income;
        public double outcome;
        
        /**
         * Pixel position of the point in this view's coordinates, filled in by onDraw and read by
         * the touch handler and the marker drawing.
         */
        float x;
        float incomeY;
        float outcomeY;
        /**
         * Placeholder point: no segment is drawn into it, it cannot be selected by touch and it
         * gets no marker or board.
         */
        boolean empty;

        public static Data createEmpty() {
            Data data = new Data();
            data.empty = true;
            return data;
        }
    }

    @BindView(R.id.layout_board) ViewGroup mBoardLayout;
    @BindView(R.id.tv_income) TextView mIncomeTv;
    @BindView(R.id.tv_outcome) TextView mOutcomeTv;
    @BindView(R.id.tv_board_date) TextView mBoardDateTv;
    @BindView(R.id.view) View mView;
    @BindView(R.id.layout_date) ViewGroup mDateLayout;
    @BindView(R.id.iv_left) ImageView mLeftIv;
    @BindView(R.id.tv_date) TextView mDateTv;
    @BindView(R.id.iv_right) ImageView mRightIv;

    @BindView(R.id.rl_daily_bill_container) View mDailyContainerView;
    @BindView(R.id.tv_year) TextView mYearTv;
    @BindView(R.id.tv_month_day) TextView mMonthDayTv;

    private Context mContext;
    private List<Data> mDataList;
    private Paint mBgLinePaint;
    private Paint mIncomeLinePaint;
    private Paint mOutcomeLinePaint;
    private Paint mCurrLinePaint;
    private Paint mErasePaint;
    /**
     * Index of the selected point in mDataList, or -1 when nothing is selected.
     */
    private int mLastPos = -1;
    /**
     * True only while a touch is in progress on a non-empty point. It controls whether onDraw
     * positions and shows the board.
     */
    private boolean mShowBoard;
    private OnEventListener mOnEventListener;
    private int mBoardDateMode = BOARD_DATE_MODE_DAY;

    public static final int BOARD_DATE_MODE_DAY = 0;
    public static final int BOARD_DATE_MODE_MONTH = 1;

    public BrokenLineView(Context context) {
        this(context, null);
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so ButterKnife.bind(this) must come after it to find them.
        LayoutInflater.from(context).inflate(R.layout.view_brokenline, this, true);
        ButterKnife.bind(this);

        mView.setOnTouchListener(new OnTouchListener() {

            // Selection held before the current gesture began, restored if the finger lands on an
            // empty point.
            private int savedPos = -1;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops a scrolling parent from taking over the gesture, so horizontal
                        // drags keep moving the selection.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        savedPos = mLastPos;
                        // Clearing the selection makes the comparison below differ even when the
                        // touch lands on the already-selected index, so the board still gets shown
                        // and the view redrawn.
                        mLastPos = -1;
                        // falls through: select the point nearest to the touch
                    case MotionEvent.ACTION_MOVE:
                        // Nearest point by horizontal distance only; the strict less-than keeps
                        // the lower index on ties. Example: points at x 0, 100 and 200 with a
                        // touch at 130 give distances 130, 30 and 70, so index 1 is chosen.
                        float mind = Float.MAX_VALUE;
                        int index = -1;
                        for (int i = 0; i < mDataList.size(); ++i) {
                            Data d = mDataList.get(i);
                            float abs = Math.abs(event.getX() - d.x);
                            if (abs < mind) {
                                mind = abs;
                                index = i;
                            }
                        }
                        // Touching an empty point keeps the previous selection instead of
                        // selecting the placeholder.
                        if (mDataList.get(index).empty) {
                            mLastPos = savedPos;
                        } else if (mLastPos != index) {
                            mLastPos = index;
                            mShowBoard = true;
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mShowBoard = false;
                        savedPos = -1;
                        invalidate();
                        break;
                }
                // Consuming every event keeps the following MOVE and UP events coming to this
                // listener.
                return true;
            }
        });
        mLeftIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.onLeft();
                }
            }
        });
        mRightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.onRight();
                }
            }
        });
        mDailyContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchTime != null) {
                    // The click does nothing until setFooter4Month has stored a time. The cast
                    // requires this view to live in an Activity context.
                    DailyBillActivity.invoke((Activity) getContext(), new Date(mTouchTime));
                }
            }
        });

        mBgLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.common_gray_light, null));
        
        mIncomeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIncomeLinePaint.setColor(mIncomeTv.getTextColors().getDefaultColor());
        mIncomeLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mIncomeLinePaint.setStrokeCap(Paint.Cap.ROUND);
        // Line width is converted from 1 dp to pixels so it looks the same across screen
        // densities.
        mIncomeLinePaint.setStrokeWidth(DensityUtils.dp2px(1.0));
        
        mOutcomeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutcomeLinePaint.setColor(mOutcomeTv.getTextColors().getDefaultColor());
        mOutcomeLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mOutcomeLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mOutcomeLinePaint.setStrokeWidth(DensityUtils.dp2px(1.0));
        
        mCurrLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurrLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.common_gray_delimiter, null));
        // The selection line is 2 raw pixels wide, not density-scaled.
        mCurrLinePaint.setStrokeWidth(2);
        
        mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mErasePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.common_white, null));

        // FrameLayout skips onDraw by default. Clearing this flag is what makes the chart, grid
        // and markers appear.
        setWillNotDraw(false);
    }
    
    public void setData4Month(List<Data> dataList) {
        setData(dataList);
    }
    
    /**
     * Shows the whole-range chart and switches the footer to the arrow-and-date form when the date
     * is non-empty.
     */
    public void setData4Whole(List<Data> dataList, String date) {
        setData(dataList);
        setFooter4Whole(date);
    }
    
    private void setData(List<Data> dataList) {
        // The list is kept as given and its points get their coordinates written into them on the
        // next draw.
        mDataList = dataList;
        invalidate();
    }

    private void setFooter4Whole(String date) {
        // An empty or null date leaves the footer as it was.
        if (!TextUtils.isEmpty(date)) {
            mDateTv.setText(date);
            mDateLayout.setVisibility(VISIBLE);
            mDailyContainerView.setVisibility(GONE);
            // Clearing the time turns the daily-bill footer click into a no-op.
            mTouchTime = null;
        }
    }
    
    /**
     * Switches the footer to the year and month-day block and remembers the time that a footer
     * click opens in the daily bill screen.
     */
    public void setFooter4Month(long timeMillis) {
        mYearTv.setText(DateUtils.formatTime(timeMillis, "yyyy"));
        mMonthDayTv.setText(DateUtils.formatTime(timeMillis, "MM月dd日"));
        mDateLayout.setVisibility(GONE);
        mDailyContainerView.setVisibility(VISIBLE);
        mTouchTime = timeMillis;
    }

    public List<Data> getData() {
        return mDataList;
    }
    
    /**
     * Expects -1 to clear the selection or an index into the current list. It moves the marker
     * without showing the board.
     */
    public void setCurrPos(int pos) {
        mLastPos = pos;
        invalidate();
    }
    
    public int getCurrPos() {
        return mLastPos;
    }
    
    public void setBoardDateDayMode() {
        mBoardDateMode = BOARD_DATE_MODE_DAY;
    }
    
    public void setBoardDateMonthMode() {
        mBoardDateMode = BOARD_DATE_MODE_MONTH;
    }
    
    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }
    
    public void setLeftEnable(boolean enabled) {
        // Disabled arrows are drawn at 76/255 alpha, roughly 30% opacity, and stop receiving
        // clicks.
        mLeftIv.setImageAlpha(enabled ? 255 : 76);
        mLeftIv.setClickable(enabled);
    }
    
    public void setRightEnable(boolean enabled) {
        mRightIv.setImageAlpha(enabled ? 255 : 76);
        mRightIv.setClickable(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // All chart geometry is taken from mView's bounds inside this layout, so the chart covers
        // only that child while the board and footer sit around it.
        float width = mView.getWidth();
        float height = mView.getHeight();
        float top = mView.getTop();
        float bottom = mView.getBottom();
        float left = mView.getLeft();
        float right = mView.getRight();

        float offset = height * 0.05f;
        // Five grid lines span the middle 90% of the height, leaving 5% above and below. Example:
        // height 200 gives offset 10 and gap 45, so the lines sit at top + 10, 55, 100, 145 and
        // 190.
        float gap = (mView.getHeight() - (offset + offset)) / 4.0f;
        for (int i = 0; i < 5; ++i) {
            canvas.drawLine(left, top + offset + i * gap, right, top + offset + i * gap, mBgLinePaint);
        }

        if (!CollectionUtils.isEmpty(mDataList)) {
            Data maxData = Collections.max(mDataList, new Comparator<Data>() {

                @Override
                public int compare(Data d1, Data d2) {
                    return Double.compare(Math.max(d1.income, d1.outcome), Math.max(d2.income, d2.outcome));
                }
            });
            // The scale is the largest income or outcome in the list. Double.MIN_NORMAL keeps it
            // above zero, so an all-zero list divides safely and draws every point on the bottom
            // grid line.
            Double max = MathUtils.max(new Double[] {maxData.income, maxData.outcome, Double.MIN_NORMAL});

            float preIncomeX = 0.0f;
            float preIncomeY = 0.0f;
            float preOutcomeX = 0.0f;
            float preOutcomeY = 0.0f;
            for (int i = 0; i < mDataList.size(); ++i) {
                Data d = mDataList.get(i);
                // Points are spread evenly across the full width by index. Example: 5 points on a
                // width of 400 get x = left + 0, 100, 200, 300 and 400.
                float x = left + (i / (float) (mDataList.size() - 1)) * width;
                // Value 0 maps to the bottom grid line and the scale maximum to the top one.
                // Example: height 200, max 500 and income 250 give top + 10 + 180 - 90 = top +
                // 100.
                float incomeY = (float) (top + offset + ((height * 0.9f) - height * 0.9f * (d.income / max)));
                float outcomeY = (float) (top + offset + ((height * 0.9f) - height * 0.9f * (d.outcome / max)));

                // A segment joins the previous point to this one only when this point is not
                // empty. An empty point's coordinates still become the start of the next segment.
                if (i > 0 && !d.empty) {
                    canvas.drawLine(preIncomeX, preIncomeY, x, incomeY, mIncomeLinePaint);
                    canvas.drawLine(preOutcomeX, preOutcomeY, x, outcomeY, mOutcomeLinePaint);
                }
                
                // Storing the coordinates here is what lets touch handling and the marker code
                // below locate points.
                d.x = x;
                d.incomeY = incomeY;
                d.outcomeY = outcomeY;
                
                preIncomeX = x;
                preIncomeY = incomeY;
                preOutcomeX = x;
                preOutcomeY = outcomeY;
            }
        }
        
        if (!CollectionUtils.isEmpty(mDataList) && mLastPos >= 0) {
            Data d = mDataList.get(mLastPos);
            // The vertical selection line spans mView's full height, including the 5% margins.
            canvas.drawLine(d.x, top, d.x, bottom, mCurrLinePaint);
        }
        
        if (!CollectionUtils.isEmpty(mDataList) && mLastPos >= 0) {
            Data d = mDataList.get(mLastPos);
            if (!d.empty) {
                // A coloured 4 dp circle overdrawn by a white 2.5 dp one leaves a ring around the
                // selected value on each line.
                canvas.drawCircle(d.x, d.incomeY, DensityUtils.dp2px(4.0), mIncomeLinePaint);
                canvas.drawCircle(d.x, d.incomeY, DensityUtils.dp2px(2.5), mErasePaint);
                canvas.drawCircle(d.x, d.outcomeY, DensityUtils.dp2px(4.0), mOutcomeLinePaint);
                canvas.drawCircle(d.x, d.outcomeY, DensityUtils.dp2px(2.5), mErasePaint);
            }
        }
        
        if (mShowBoard && !mDataList.get(mLastPos).empty) {
            Data d = mDataList.get(mLastPos);
            int left2;
            // The board is centred on the point but clamped to this view's width. Example: board
            // 120 wide in a view 400 wide gives left 0 for x = 30 and left 280 for x = 380.
            if (d.x - mBoardLayout.getWidth() / 2 < 0) {
                left2 = 0;
            } else if (d.x + mBoardLayout.getWidth() / 2 > getWidth()) {
                left2 = getWidth() - mBoardLayout.getWidth();
            } else {
                left2 = (int) (d.x - mBoardLayout.getWidth() / 2);
            }
            // Calling layout directly moves the board horizontally for this frame while keeping
            // its current top and bottom.
            mBoardLayout.layout(left2, mBoardLayout.getTop(), (int) (left2 + mBoardLayout.getWidth()), mBoardLayout.getBottom());

            mIncomeTv.setText(String.format("收入 %s", AppUtils.formatValue(d.income)));
            mOutcomeTv.setText(String.format("支出 %s", AppUtils.formatValue(d.outcome)));

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(d.timeMillis);
            switch (mBoardDateMode) {
                case BOARD_DATE_MODE_DAY:
                    mBoardDateTv.setText(String.format("%d月%d日 %s", cal.get(Calendar.MONTH) + 1, 
                            cal.get(Calendar.DAY_OF_MONTH), DateUtils.getWeekdayName(d.timeMillis)));

                    // In day mode the footer follows the point under the finger, so a footer click
                    // opens that day.
                    setFooter4Month(d.timeMillis);

                    break;
                case BOARD_DATE_MODE_MONTH:
                    mBoardDateTv.setText(String.format("%d年%d月", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
                    
                    break;
            }
            // Visibility is applied in a posted runnable rather than during this draw pass.
            mBoardLayout.post(mDelayShowBoard);
        } else {
            removeCallbacks(mDelayShowBoard);
            mBoardLayout.setVisibility(INVISIBLE);
        }
        
        // In day mode the footer also tracks a selection made through setCurrPos, when no board is
        // shown.
        if (mBoardDateMode == BOARD_DATE_MODE_DAY && !CollectionUtils.isEmpty(mDataList) && mLastPos >= 0) {
            setFooter4Month(mDataList.get(mLastPos).timeMillis);
        }
    }

    /**
     * Time opened by a footer click, set by setFooter4Month and cleared by setFooter4Whole.
     */
    private Long mTouchTime;

    private Runnable mDelayShowBoard = new Runnable() {
        
        @Override
        public void run() {
            mBoardLayout.setVisibility(VISIBLE);
        }
    };
}
