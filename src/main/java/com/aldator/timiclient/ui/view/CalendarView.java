/*
 * Draws a month grid with a half-height row of weekday titles above rows of seven day cells, and
 * lets the user pick a day by tapping. createDaysShow fills mDays with the shown month's day
 * numbers plus padding days before and after, so the list covers whole weeks. updateUI rebuilds
 * that list and recomputes cell sizes, and it runs after measuring and after every month change.
 * onDraw reads the sizes and corner points set by updateUI, so nothing lands in place until a
 * measure pass has given a non-zero size. A tap maps to an index in mDays, which becomes the
 * selected date when isCanSelected allows it, and the listener hears about selection and month
 * changes.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.aldator.timiclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 月历
 *
 */
public class CalendarView extends View {

    private int mWidth = 0;
    /**
     * 月历高度
     */
    private int mHeight = 0;
    /**
     * 每天所占用的宽度
     */
    private int mItemWidth = 0;
    /**
     * 每天所占用的高度
     */
    private int mItemHeight = 0;

    /**
     * 用来记录当前选中哪个日期， 由用户点击进行设置
     */
    private Calendar mSelectedDate = null;
    /**
     * 用来记录当前显示哪个年月日期， 由用户操作翻页进行设置
     */
    private Calendar mCurrentDate = null;

    /**
     * 绘制日历标题。分别为周日，周一....周六
     */
    private String[] mWeekTitle = null;
    private Paint mPaint = null;
    private Paint mBkPaint = null;
    /**
     * 所显示的日历中的天数
     */
    private ArrayList<Integer> mDays = new ArrayList<Integer>();
    /**
     * 每周第一天
     */
    private int mFirstWeekDay = Calendar.SUNDAY;
    /**
     * 主体内容部份的左上角坐标。
     */
    private Point mMainLTP = new Point();
    /**
     * 标题部份的左上角坐标。
     */
    private Point mTitleLTP = new Point();
    /**
     * 用来对每个item绘制背景的图片。
     */
    private Bitmap mSelectedBitmap = null;
    private Bitmap mHasRemindFlagBitmap = null;
    private Bitmap mNormalBitmap = null;
    /**
     * 对每个item绘制的背景图
     */
    private HashMap<Integer, Bitmap> mTypeBg = new HashMap<Integer, Bitmap>();
    /**
     * 星期的背景图
     */
    private Bitmap mTitleBitmap = null;

    /**
     * These initial colors are replaced during construction, since init calls setStyle.
     */
    int mWeekDayPaintColor = getResources().getColor(R.color.calendar_red);
    int mNormalDayPaintColor = getResources().getColor(R.color.common_gray_light);

    public static int STYLE_NORMAL = 0;
    public static int STYLE_WHITE = 1;

    /**
     * 标题的字体大小
     */
    int mTitleTextSize = 0;
    /**
     * 日历中数字的字体大小。
     */
    int mDayTextSize = 0;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnCalendarChangedListener(OnDateChangeListener l) {
        mListener = l;
    }

    /**
     * setStyle must run before the map is filled so the map receives decoded bitmaps instead of
     * null; later setStyle calls decode new bitmaps but leave the map entries as they were.
     */
    private void init() {
        setStyle(STYLE_NORMAL);

        mTypeBg.put(0, mNormalBitmap);
        mTypeBg.put(1, mHasRemindFlagBitmap);
        mTypeBg.put(2, mSelectedBitmap);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBkPaint = new Paint();

        // Both calendars are cleared, so until setShowDate or a month change the grid shows the
        // month given by the cleared calendar's default fields.
        mSelectedDate = Calendar.getInstance();
        mSelectedDate.clear();
        mCurrentDate = Calendar.getInstance();
        mCurrentDate.clear();

        createDaysShow(mCurrentDate);
    }

    /**
     * Every styleType value yields the same text sizes, colors, titles and bitmaps; both sizes are
     * 16 times the display density.
     */
    public void setStyle(int styleType) {
        mTitleTextSize = (int)(16 *getResources().getDisplayMetrics().density);
        mDayTextSize = (int)(16 * getResources().getDisplayMetrics().density);

        mWeekDayPaintColor = 0xFF6C7173;
        mNormalDayPaintColor = 0xFF6C7173;

        // Titles are indexed from Sunday, matching Calendar.SUNDAY minus one, which drawTitle
        // relies on.
        mWeekTitle = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

        mSelectedBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.mt_cal_sel_day_bg);
        mNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mt_cal_nor_day_bg);
        mHasRemindFlagBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.mt_cal_rem_day_bg);
        mTitleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mt_cal_date_ban_bg);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The title row is half a cell high, so the grid starts half a cell below the top padding.
        drawTitle(mTitleLTP, canvas, mItemHeight / 2);
        drawMonthMain(mMainLTP, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {// match_parent , accurate

            mHeight = MeasureSpec.getSize(heightMeasureSpec);

        } else {
            // Height is one cell width per row plus half a row for the titles; a 700 px width with
            // 35 days gives 100 * 5.5 = 550.
            mHeight = (int) ((mWidth / 7.0) * (mDays.size() / 7 + 0.5));
            if (mode == MeasureSpec.AT_MOST) {

                // With AT_MOST, the content height is raised to the background's intrinsic
                // height when a background is set, and capped at the spec size. With
                // UNSPECIFIED, the content height is used as is.
                Drawable dr = getBackground();
                if (dr != null) {
                    mHeight = Math.max(mHeight, dr.getIntrinsicHeight());
                }
                mHeight = Math.min(mHeight, MeasureSpec.getSize(heightMeasureSpec));
            }
        }

        setMeasuredDimension(mWidth, mHeight);
        // updateUI must follow setMeasuredDimension so cell sizes use the new width and height.
        updateUI();
    }

    private void updateUI() {
        // Nothing changes until the view has a non-zero size, so a month change before the first
        // layout shows only after the next measure.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        createDaysShow(mCurrentDate);
        mItemWidth = (mWidth - getPaddingLeft() - getPaddingRight()) / 7;
        // Uses the same rows-plus-half divisor as onMeasure, so an exact 550 px height with 35
        // days and no padding gives 100 px cells.
        mItemHeight = (int) ((mHeight - getPaddingTop() - getPaddingBottom()) / (mDays.size() / 7 + 0.5));
        mTitleLTP = new Point(getPaddingLeft(), getPaddingTop());
        mMainLTP = new Point(getPaddingLeft(), mTitleLTP.y + mItemHeight / 2);
        invalidate();
    }

    /**
     * 创建一个月的日历视图
     *
     * @param targetDate
     */
    private void createDaysShow(Calendar targetDate) {
        // Leading padding days are stored as 0, -1, -2 and so on, and trailing ones as numbers
        // past the month's end. Calendar's lenient set turns them into dates of the neighbouring
        // months when they are drawn or tapped.
        mDays.clear();

        int curYear = targetDate.get(Calendar.YEAR);
        int curMonth = targetDate.get(Calendar.MONTH);

        //月初添加的填充日期
        int leadingPaddingDay = 1;
        //月初补齐前的日期
        Calendar preCalendar = Calendar.getInstance();
        preCalendar.set(curYear, curMonth, 1);
        // Walks backwards from the 1st until it reaches the first weekday; with Sunday first and a
        // month starting on Wednesday, this adds 0, -1 and -2.
        while (preCalendar.get(Calendar.DAY_OF_WEEK) != mFirstWeekDay) {
            preCalendar.set(curYear, curMonth, --leadingPaddingDay);
            mDays.add(leadingPaddingDay);
        }

        //月中日期
        int curPaddingDay = 1;
        // The loop stops at the first day that rolls into the next month, leaving curPaddingDay at
        // the month's last day.
        for (int i=1;i<=31;i++) {
            preCalendar.set(curYear, curMonth, i);

            if (preCalendar.get(Calendar.MONTH) == curMonth) {
                mDays.add(i);
                curPaddingDay = i;
            } else {
                break;
            }
        }

        //月尾补齐日期
        preCalendar.set(curYear, curMonth, curPaddingDay);
        // The last column's weekday is the one before mFirstWeekDay, wrapping Sunday back to
        // Saturday.
        int tailItem = mFirstWeekDay - 1 <= 0 ? Calendar.SATURDAY : mFirstWeekDay - 1;
        // Adds one number past the end for each day until the last row is full; with Sunday first
        // and a 31-day month ending on Thursday, it adds 32 and 33.
        while (preCalendar.get(Calendar.DAY_OF_WEEK) != tailItem) {
            curPaddingDay++;
            preCalendar.set(curYear, curMonth, curPaddingDay);
            mDays.add(curPaddingDay);
        }

        // 排序
        Collections.sort(mDays, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
    }

    /**
     * 绘制标题
     *
     * @param ltp
     * @param canvas
     * @param height
     */
    private void drawTitle(Point ltp, Canvas canvas, int height) {

        mPaint.setTextSize(mTitleTextSize);
        int color = Color.parseColor("#AAAAAA");

        String content = "";
        for (int i = 0; i < mWeekTitle.length; i++) {

            // With Sunday first, column 0 takes index 0; the modulo wraps the later titles if the
            // week starts on another day.
            content = mWeekTitle[(mFirstWeekDay + i - 1) % mWeekTitle.length];

            int left = ltp.x + i * mItemWidth;

            drawText(new Point(left, ltp.y), getWidthForIndex(i), height, color, content,
                    mTitleBitmap, canvas, 0);
        }
    }

    /**
     * 绘制日期
     *
     * @param ltp
     * @param canvas
     */
    private void drawMonthMain(Point ltp, Canvas canvas) {
        // Color priority rises down the loop: weekday or weekend color first, then gray for
        // padding days, then the today color, and the selected color last, which also swaps the
        // background bitmap.
        mPaint.setTextSize(mDayTextSize);

        int curYear = mCurrentDate.get(Calendar.YEAR);
        int curMonth = mCurrentDate.get(Calendar.MONTH);

        int weekendDayColor = mWeekDayPaintColor;
        int blackDayColor = mNormalDayPaintColor;

        // today is read first for comparison, then the same instance is reset to each cell's date
        // inside the loop.
        Calendar today = Calendar.getInstance();
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDate = today.get(Calendar.DATE);

        for (int i = 0; i < mDays.size(); i++) {
            int date = mDays.get(i);
            // A non-positive or oversized date rolls into the neighbouring month, and the cell
            // prints the resulting day of month, so -2 shows a date near the end of the previous
            // month.
            today.set(curYear, curMonth, date);

            int row = i / 7;
            int column = i % 7;

            int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);

            int PaintColor;

            if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                PaintColor = weekendDayColor;// 周六和周日颜色不同
            } else {
                PaintColor = blackDayColor;
            }

            // 对超出本月以外的日期进行灰色绘制
            if (today.get(Calendar.MONTH) != curMonth) {// today是一个整体，在循环里是向前走的，它内部自动判断合理性，比如2013年03月32号则变成04月01号
                PaintColor = 0xFFAFAFAF;
            }

            //对今天日期进行另外的绘制
            if ((todayYear == today.get(Calendar.YEAR)) && (todayMonth == today.get(Calendar.MONTH))
                    && (todayDate == today.get(Calendar.DATE))) {
                PaintColor = 0xFFC62F2F;
            }

            Bitmap dayBg = null;

            dayBg = mNormalBitmap;
            // The base bgType returns -1, which is not a key in mTypeBg, so the normal bitmap
            // stays unless a subclass returns 0, 1 or 2.
            int type = bgType(today);

            if (mTypeBg.containsKey(type)) {
                dayBg = mTypeBg.get(type);
            }
            // 绘制所选日期的背景
            if (isSelectedDate(today)) {
                dayBg = mSelectedBitmap;
                PaintColor = 0xFFFBFBFB;
            }
            int left = ltp.x + column * mItemWidth;
            int top = ltp.y + row * mItemHeight;

            drawText(new Point(left, top), getWidthForIndex(i % 7), mItemHeight, PaintColor,
                    Integer.toString(today.get(Calendar.DATE)), dayBg, canvas, 0);
        }
    }

    /**
     * 得到每天的中的具体宽度
     *
     * @param index
     * @return
     */
    private int getWidthForIndex(int index) {
        if (index == 6) {
            // The last column absorbs the pixels lost to integer division; with a 703 px width and
            // no padding, columns 0 to 5 are 100 px wide and column 6 is 103 px.
            return getWidth() - mItemWidth * 6 - getPaddingLeft() - getPaddingRight();
        } else {
            return mItemWidth;
        }
    }

    /**
     * 判断日历指定的日期是否已被选中
     *
     * @param compareDate
     * @return
     */
    private boolean isSelectedDate(Calendar compareDate) {
        int selectY = mSelectedDate.get(Calendar.YEAR);
        int selectM = mSelectedDate.get(Calendar.MONTH);
        int selectD = mSelectedDate.get(Calendar.DAY_OF_MONTH);
        int compareY = compareDate.get(Calendar.YEAR);
        int compareM = compareDate.get(Calendar.MONTH);
        int compareD = compareDate.get(Calendar.DAY_OF_MONTH);
        return (selectY == compareY && selectM == compareM && selectD == compareD);
    }

    private void drawText(Point ltp, int width, int height, int paintColor, String text,
                          Bitmap bitmap, Canvas canvas, int bgColor) {

        // Background and bitmap are inset 18 px on each side of the cell.
        Rect rect = new Rect(ltp.x + 18, ltp.y + 18, ltp.x + width - 18, ltp.y + height - 18);

        // A bgColor of 0 is fully transparent, which is what both callers pass.
        mBkPaint.setColor(bgColor);
        mBkPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, mBkPaint);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, rect, null);
        }

        mPaint.setColor(paintColor);
        mPaint.setTextAlign(Paint.Align.CENTER);// 用画笔的设置对齐方式，方便计算文字的绘制位置

        Rect r = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), r);

        // Offset from the vertical middle to a baseline that centers the font's ascent-to-descent
        // box. Ascent is negative, so ascent -30 and descent 10 give 20 - 10 = 10 px below the
        // middle.
        float y = ((mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent) / 2.0f)
                - mPaint.getFontMetrics().descent;
        // 下移可以使文字居中
        canvas.drawText(text, ltp.x + width / 2, (int) (y + ltp.y + (height / 2)), mPaint);
    }

    public interface OnDateChangeListener {

        void onCurrentShowDateChange(Calendar curShowCalendar);

        void onSelectedDateChange(Calendar selectedDate);
    }

    private OnDateChangeListener mListener;

    /**
     * Both notifiers pass the view's own Calendar instance, so a listener that changes it changes
     * the view's state.
     */
    protected void notifyCurrentDateChange(Calendar curCalendar) {
        if (mListener != null) {
            mListener.onCurrentShowDateChange(curCalendar);
        }
    }

    protected void notifySelectedDateChange(Calendar selectedDate) {
        if (mListener != null) {
            mListener.onSelectedDateChange(selectedDate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is handled, yet true is returned for every event so the view keeps
        // receiving the gesture and the up event arrives.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                int position = calculateSelectedDate(ev.getX(), ev.getY());
                if (position != -1 && position >= 0 && position < mDays.size()) {
                    int day = mDays.get(position);
                    // The cell's day number is set into the shown month, so tapping a padding day
                    // selects a date in the neighbouring month; the time of day stays that of the
                    // tap.
                    Calendar clickDay = Calendar.getInstance();
                    clickDay.set(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                            day);
                    // Only dates accepted by isCanSelected change the selection, notify the
                    // listener and trigger a redraw.
                    if (isCanSelected(clickDay)) {
                        mSelectedDate.setTimeInMillis(clickDay.getTimeInMillis());
                        notifySelectedDateChange(mSelectedDate);
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 根据用户点击到位置，来取得mDays数组中对应的位置。
     *
     * @param x
     * @param y
     * @return
     */
    private int calculateSelectedDate(float x, float y) {
        // Taps in the title row or below the last row return -1. x is not range-checked here, so
        // the caller's bounds test on the index is what keeps it inside mDays.
        if ((y > (mDays.size() / 7) * mItemHeight +mMainLTP.y) || (y < mMainLTP.y)) {
            return -1;
        }
        // With the grid at (0, 50) and 100 px cells, a tap at (250, 180) is column 2, row 1,
        // giving index 9.
        return (int) ((x - mMainLTP.x) / mItemWidth) + ((int) ((y - mMainLTP.y) / mItemHeight)) * 7;
    }

    /**
     * 显示当前日历的下个月
     */
    public void showNextMonth() {
        int curMonth = mCurrentDate.get(Calendar.MONTH);
        // add rolls the year, e.g. December + 1 becomes January of the next year, and clamps the
        // day to the new month's length.
        mCurrentDate.add(Calendar.MONTH, 1);
        updateUI();

        notifyCurrentDateChange(mCurrentDate);
    }

    /**
     * 显示当前日历的上个月
     */
    public void showPreMonth() {
        int curMonth = mCurrentDate.get(Calendar.MONTH);
        // As in showNextMonth, add rolls back into the previous year from January.
        mCurrentDate.add(Calendar.MONTH, -1);
        updateUI();

        notifyCurrentDateChange(mCurrentDate);
    }

    /**
     * 返回当前选择的月历
     *
     * @return
     */
    public Calendar getSelectedDate() {
        // Returns the live instance, so a caller that changes it changes what is drawn as
        // selected.
        return mSelectedDate;
    }

    /**
     * 返回当前显示的月历
     *
     * @return
     */
    public Calendar getShowDate() {
        return mCurrentDate;
    }

    /**
     * 设置当前显示的月历
     *
     * @param c
     */
    public void setShowDate(Calendar c) {
        // Both the selection and the shown month move to c's time; c itself is not kept.
        mSelectedDate.setTimeInMillis(c.getTimeInMillis());
        mCurrentDate.setTimeInMillis(c.getTimeInMillis());
        updateUI();
        postInvalidate();
    }

    /**
     * 指定的日期的背景类型
     *
     * @param date
     * @return
     */
    protected int bgType(Calendar date) {
        // Hook for subclasses: a return of 0, 1 or 2 picks the normal, reminder or selected
        // background from mTypeBg.
        return -1;
    }

    /**
     * 指定的日期是否能被选中
     *
     * @param selectedDate
     * @return
     */
    protected boolean isCanSelected(Calendar selectedDate) {
        // Accepts dates after a fixed start instant and before midnight at the start of tomorrow,
        // so any time today passes; other dates show a toast and return false.
        boolean canSelect = true;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.add(Calendar.DATE, 1);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(2012, Calendar.JANUARY, 1, 0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        if (selectedDate.after(startCalendar) && selectedDate.before(today)) {
            canSelect = true;
        } else {
            Toast.makeText(getContext(), "所选时间超出范围", Toast.LENGTH_SHORT).show();
            canSelect = false;
        }
        return canSelect;
    }
}
