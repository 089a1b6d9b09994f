/*
 * Shows a horizontally scrolling strip of month cells, optionally ending in an "all" cell, and
 * keeps one of them selected. Editor.fillMonths builds the cells between two padding views, each
 * one display wide, then posts a reselection of the stored year and month once layout is done. A
 * tap (onClick) and the scroll view's near-stop event (onNearStop, which picks the cell under the
 * view's centre) both go through the private setSelection. That method notifies the listener,
 * stores the year and month, scrolls the cell to the centre, recolours every cell and updates the
 * year label. The public selection methods require fillMonths to have run first.
 */
package com.aldator.timiclient.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldator.timiclient.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. 支持点 2. 选中 3. 滑屏
 */
public class DateSelectorView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "SlideSelector";

    private LinearLayout mRootLayout;
    private EventHorizontalScrollView mScroll;
    private TextView mTvYear;

    /**
     * These start at 0 before any selection. The reselection posted by fillMonths then maps 0/0 to
     * the first cell, because the year is below the first cell's year.
     */
    private int mCurrentYear;
    private int mCurrentMonth;

    private Context mContext;
    private List<DateView> mDateList;

    private OnListener mListener;

    public DateSelectorView(Context context) {
        this(context, null);
    }

    public DateSelectorView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.view_date_selector, this);

        mContext = context;
        mDateList = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mScroll = (EventHorizontalScrollView) findViewById(R.id.scroll);
        mRootLayout = (LinearLayout) findViewById(R.id.ll_root);
        mTvYear = (TextView) findViewById(R.id.tv_year);

        mScroll.setEventListener(new EventHorizontalScrollView.OnEventListener() {
            @Override
            public void onNearStop() {
                // This is the centre of the visible area in content coordinates; the cell that
                // contains it becomes the selection.
                int x = mScroll.getScrollX() + getWidth() / 2;
                DateView v = getDateViewByX(x);
                setSelection(v, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        for (DateView dv : mDateList) {
            if (dv.view == v) {
                setSelection(dv, true);
                break;
            }
        }
    }

    public void setListener(OnListener listener) {
        mListener = listener;
    }

    public Editor edit() {
        return new Editor();
    }

    public void setSelectionAll(boolean notify) {
        if (mDateList.isEmpty()) {
            throw new RuntimeException("call `setSelection` on empty date list");
        }

        // fillMonths adds the "all" cell only as the last entry, so only that position is checked;
        // without it, nothing happens.
        DateView view = mDateList.get(mDateList.size() - 1);

        if (isDateViewAll(view)) {
            setSelection(view, notify);
        }
    }

    public void setSelection(int year, int month, boolean notify) {
        if (mDateList.isEmpty()) {
            throw new RuntimeException("call `setSelection` on empty date list");
        }

        DateView view = getDateViewByYearMonth(year, month);
        if (view != null) {
            setSelection(view, notify);
        }
    }

    public Pair<Integer, Integer> getSelection() {
        return new Pair<>(mCurrentYear, mCurrentMonth);
    }

    private void setSelection(DateView view, boolean notify) {
        // The listener is called before the state changes, so during the callback getSelection
        // still returns the previous selection.
        if (mListener != null && notify) {
            if (!isDateViewAll(view)) {
                mListener.onDateSelect(view);
            } else {
                mListener.onSelectAll();
            }
        }

        mCurrentYear = view.year;
        mCurrentMonth = view.month;

        // newX starts at getWidth() to skip the leading padding, then adds the widths of the
        // earlier cells, subtracts half the view width and adds half the chosen cell's width,
        // which centres that cell. For example, with a width of 1080, two earlier cells of 200 and
        // an own width of 200: 1080+400 = 1480, and 1480-540+100 = 1040.
        int newX = getWidth();
        for (DateView v : mDateList) {
            if (v == view) {
                newX = newX - getWidth() / 2 + v.view.getWidth() / 2;
                break;
            } else {
                newX += v.view.getWidth();
            }
        }

        mScroll.smoothScrollTo(newX, 0);

        for (DateView v : mDateList) {
            TextView top = (TextView) v.view.findViewById(R.id.top);
            TextView bottom = (TextView) v.view.findViewById(R.id.bottom);

            if (v == view) {
                int color = mContext.getResources().getColor(R.color.date_selector_text_selection);
                top.setTextColor(color);
                bottom.setTextColor(color);
            } else {
                int color = mContext.getResources().getColor(R.color.date_selector_text_normal);
                top.setTextColor(color);
                bottom.setTextColor(color);
            }
        }

        if (!isDateViewAll(view)) {
            mTvYear.setText(String.valueOf(mCurrentYear));
        } else {
            // For the "all" cell, the label shows the span of years across the month cells: a
            // single year when all of them share one, otherwise the first and last year joined by
            // "~".
            int min = Integer.MAX_VALUE;
            int max = 0;
            for (DateView v : mDateList) {
                if (isDateViewAll(v)) {
                    continue;
                }
                min = Math.min(min, v.year);
                max = Math.max(max, v.year);
            }

            String s = min == max ? String.format("%d", min) : String.format("%d~%d", min, max);
            mTvYear.setText(s);
        }
    }

    /**
     * Clamps requests that fall out of range. Anything before the first month returns the first
     * cell, and anything after the last real month returns the final cell, which is the "all" cell
     * when present; an "all" request lands there as well because of its MAX_VALUE year. fillMonths
     * creates contiguous months, so any in-range pair finds an exact match. The list must not be
     * empty, because get(0) runs first.
     */
    private DateView getDateViewByYearMonth(int year, int month) {
        DateView firstView = mDateList.get(0);
        if (year < firstView.year) {
            return firstView;
        }
        if (year == firstView.year && month < firstView.month) {
            return firstView;
        }

        DateView lastView = mDateList.get(mDateList.size() - 1);
        // The "all" cell has MAX_VALUE as its year and month, so it is stepped over when finding
        // the last real month.
        if (isDateViewAll(lastView)) {
            int index = mDateList.size() - 2;
            if (index >= 0) {
                lastView = mDateList.get(index);
            }
        }
        if (year > lastView.year) {
            return mDateList.get(mDateList.size() - 1);
        }
        if (year == lastView.year && month > lastView.month) {
            return mDateList.get(mDateList.size() - 1);
        }

        for (DateView v : mDateList) {
            if (v.year == year && v.month == month) {
                return v;
            }
        }

        throw new RuntimeException("Should not touch");
    }

    private DateView getDateViewByX(int x) {
        // Walks the cumulative right edges of the cells, starting after the leading padding; the
        // first cell whose right edge lies beyond x wins. An x inside the left padding therefore
        // maps to the first cell, and an x past every cell maps to the last.
        int curX = getWidth();
        for (int i = 0; i < mDateList.size(); i++) {
            DateView result = mDateList.get(i);
            curX += result.view.getWidth();
            if (x - curX < 0) {
                return result;
            }
        }

        return mDateList.get(mDateList.size() - 1);
    }

    private boolean isDateViewAll(DateView view) {
        return isDateAll(view.year, view.month);
    }

    public static boolean isDateAll(Pair<Integer, Integer> date) {
        return isDateAll(date.first, date.second);
    }

    /**
     * Both values equal to Integer.MAX_VALUE mark the "all" entry, matching the values that
     * createAllView uses.
     */
    public static boolean isDateAll(int year, int month) {
        return year == Integer.MAX_VALUE && month == Integer.MAX_VALUE;
    }

    public interface OnListener {
        void onDateSelect(DateView view);

        void onSelectAll();
    }

    public class Editor {

        /**
         * 填充全部月
         *
         * @param beginYear
         * @param beginMonth
         * @param endYear
         * @param endMonth
         * @param fillAll    是否需要添加全部
         */
        public void fillMonths(int beginYear, int beginMonth, int endYear, int endMonth,
                               boolean fillAll) {
            // Months are 1-based. The end month itself is excluded from the generated range.
            if (!(1 <= beginMonth && beginMonth <= 12) || !(1 <= endMonth && endMonth <= 12)) {
                throw new IllegalArgumentException("月份应该在 [1, 12] 区间");
            }

            // Clears any previous cells, so each call replaces the strip.
            mRootLayout.removeAllViews();
            mDateList.clear();

            if (beginYear == endYear) { // 同年
                if (beginMonth >= endMonth) {
                    throw new IllegalArgumentException("开始时间必须早于结束时间!");
                }

                // For the same year, a range of 3 to 6 yields months 3, 4 and 5.
                for (int i = beginMonth - 1; i < endMonth - 1; i++) {
                    mDateList.add(createMonthView(beginYear, i + 1));
                }
            } else {
                if (beginYear >= endYear) {
                    throw new IllegalArgumentException("开始时间必须早于结束时间!");
                }
                int artificialMonth = 12;
                int month = beginMonth;
                // Across years, each year before endYear runs from month to December, with month
                // reset to 1 after the first year; endYear then gets January to endMonth-1. For
                // example, 11 of year Y to 2 of Y+1 yields 11, 12, 1. An endMonth of 1 adds
                // nothing for endYear.
                for (int year = beginYear; year < endYear; year++) {
                    for (; month < artificialMonth + 1; month++) {
                        mDateList.add(createMonthView(year, month));
                    }
                    month = 1;
                }
                for (month = 1; month < endMonth; month++) {
                    mDateList.add(createMonthView(endYear, month));
                }
            }

            if (fillAll) {
                mDateList.add(createAllView());
            }

            // The padding views before and after the cells let the first and last cell scroll to
            // the centre. The cast requires the context to be an Activity.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams
                    (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ViewGroup
                            .LayoutParams.MATCH_PARENT);
            View v = new View(mContext);
            v.setLayoutParams(llp);
            mRootLayout.addView(v);
            for (DateView dv : mDateList) {
                mRootLayout.addView(dv.view);
            }
            v = new View(mContext);
            v.setLayoutParams(llp);
            mRootLayout.addView(v);

            // 此处延迟处理,等待layout完毕
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Reapplies the stored selection to the new cells without notifying the
                    // listener; a stored date outside the new range clamps to the first or last
                    // cell.
                    setSelection(getDateViewByYearMonth(mCurrentYear, mCurrentMonth), false);
                }
            });
        }

        private DateView createMonthView(int year, int month) {
            // 月份
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.view_month, DateSelectorView.this, false);
            // Clicks return to onClick, which finds the cell by view identity.
            v.setOnClickListener(DateSelectorView.this);

            TextView top = (TextView) v.findViewById(R.id.top);
            TextView bottom = (TextView) v.findViewById(R.id.bottom);

            // month_en is indexed from 0, hence month - 1.
            top.setText(mContext.getResources().getStringArray(R.array.month_en)[month - 1]);
            top.setTextColor(mContext.getResources().getColor(R.color.common_gray));
            bottom.setText(mContext.getString(R.string.month, month));

            return new DateView(v, year, month);
        }

        private DateView createAllView() {
            View v =
                    LayoutInflater.from(mContext).inflate(R.layout.view_month, DateSelectorView.this, false);
            v.setOnClickListener(DateSelectorView.this);

            TextView top = (TextView) v.findViewById(R.id.top);
            TextView bottom = (TextView) v.findViewById(R.id.bottom);

            top.setText("ALL");
            top.setTextColor(mContext.getResources().getColor(R.color.common_gray));
            bottom.setText("全部");

            // A MAX_VALUE year and month make this the "all" marker recognised by isDateAll, and
            // it sorts after every real month in getDateViewByYearMonth.
            return new DateView(v, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * Pairs an inflated cell view with the year and month it represents; the listener receives
     * these objects directly.
     */
    public static class DateView {
        public View view;
        public int year;
        public int month;

        public DateView(View v, int y, int m) {
            view = v;
            year = y;
            month = m;
        }
    }
}
