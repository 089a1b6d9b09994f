/*
 * Presenter behind the expense-analysis screen: it reads sums and per-category summaries from
 * BillManager for one month or for the whole recorded span, and pushes formatted titles, pie data
 * and bar data into OutcomeAnalysisActivity. The pie path is the only one with state.
 * updatePieChart replaces categories and resets the selection through selectPieItem, and the
 * rotate and detail methods then read categories and selectedIndex. Three observers registered
 * with ChangeNotifier call activity.refresh() on any book or item change, so registerObservers and
 * unregisterObservers must be called in pairs.
 */
package com.aldator.timiclient.analysis.outcome;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Pair;

import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.datetime.CleanerCalendar;
import com.lanbelio.datetime.TimeRange;
import com.aldator.timiclient.categoryDetail.CategoryDetailActivity;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OutcomeAnalysisPresenter {
    OutcomeAnalysisActivity activity;
    private List<CategoryData> categories = new ArrayList<>();
    /**
     * Index into categories of the slice shown in the pie; it is written only after selectPieItem
     * finds a valid index, and the rotate methods wrap it modulo the list size.
     */
    private int selectedIndex;

    public OutcomeAnalysisPresenter(OutcomeAnalysisActivity activity) {
        this.activity = activity;
    }

    public void registerObservers() {
        ChangeNotifier.getInstance().registerBookObserver(false, recordObserver);
        ChangeNotifier.getInstance().registerBookObserver(false, categoryObserver);
        ChangeNotifier.getInstance().registerItemObserver(false, accountObserver);
    }

    public void unregisterObservers() {
        ChangeNotifier.getInstance().unregisterObserver(recordObserver);
        ChangeNotifier.getInstance().unregisterObserver(categoryObserver);
        ChangeNotifier.getInstance().unregisterObserver(accountObserver);
    }

    /**
     * new Handler() binds to the looper of the constructing thread, so the presenter must be
     * created on a thread that has one; the same holds for the two observers below.
     */
    private ContentObserver recordObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            activity.refresh();
        }
    };

    private ContentObserver categoryObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            activity.refresh();
        }
    };

    private ContentObserver accountObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            activity.refresh();
        }
    };

    /**
     * Shares of the total are computed over all categories. With nums 30 and 70, index 1 gives 70
     * * 100 / 100 = 70 percent; an all-zero total gives 0 rather than dividing by zero.
     */
    public void selectPieItem(int selectIndex) {
        // An empty or too-short list shows the empty state and leaves selectedIndex unchanged.
        if (categories == null || selectIndex >= categories.size()) {
            activity.updatePieItemEmpty();
            return;
        }

        CategoryData cate = categories.get(selectIndex);
        double sum = 0;
        for (CategoryData category : categories) {
            sum += category.num;
        }
        double percent = sum == 0 ? 0 : cate.num * 100 / sum;
        activity.updatePieItem(cate, percent);
        selectedIndex = selectIndex;
    }

    /**
     * Advances with wrap-around: with 4 categories, index 3 becomes 4 % 4 = 0.
     */
    public void rotateToNext() {
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        selectedIndex++;
        selectedIndex %= categories.size();
        activity.rotatePie(selectedIndex);
    }

    public void rotateToPrevious() {
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        // Adding size before subtracting keeps the value non-negative: with 4 categories, index 0
        // gives (0 + 4 - 1) % 4 = 3.
        selectedIndex = (selectedIndex + categories.size() - 1) % categories.size();
        activity.rotatePie(selectedIndex);
    }

    public void updateMonthSummary(int year, int month) {
        Pair<Long, Long> monthPair = DateUtils.getMonthMillisRange(year, month);
        // The sum stops at the second bound of TimeRange.getDay() when that comes before the
        // month's end, so the current month is summed only up to that bound.
        double thisMonthAmount = BillManager.getInstance().sumExpense(monthPair.first, Math.min(monthPair.second, TimeRange.getDay().second));
        // Whole days in the summed span by integer division of milliseconds; the daily average
        // below divides by this count.
        long days = (Math.min(monthPair.second, TimeRange.getDay().second) - monthPair.first) / (1000 * 60 * 60 * 24);
        // One millisecond before this month's start falls in the previous month, which is the
        // comparison period.
        Pair<Long, Long> previousMonthPair = TimeRange.getMonth(monthPair.first - 1);
        double previousMonthAmount = BillManager.getInstance().sumExpense(previousMonthPair.first, previousMonthPair.second);
        activity.setTitle("月支出",
                AppUtils.formatValue(thisMonthAmount, null, "元"),
                "日均支出",
                AppUtils.formatValue(thisMonthAmount / days, null, "元"),
                "对比上月",
                AppUtils.formatChange(thisMonthAmount - previousMonthAmount, "元"));
    }

    public void updateTotalSummary() {
        // 统计开始和结束时间
        Pair<Long, Long> yearRange = BillManager.getInstance().getExpenseTimeRange();
        // If recorded expenses end before CleanerCalendar.getMonth(), the end is moved forward to
        // that time so the total range reaches it.
        if (yearRange.second < CleanerCalendar.getMonth().getTimeInMillis()) {
            yearRange = new Pair<>(yearRange.first, CleanerCalendar.getMonth().getTimeInMillis());
        }
        // 支出总额
        double total = BillManager.getInstance().sumExpense(yearRange.first, yearRange.second);
        // 总月数
        Calendar startMonth = CleanerCalendar.getMonth(yearRange.first);
        // Month count runs from the first expense month through the month containing the current
        // time, inclusive. Calendar.MONTH is 0-based: November (10) to the next February (1) gives
        // 1 * 12 + 1 - 10 + 1 = 4; March (2) to May (4) of one year gives 3.
        Calendar endMonth = CleanerCalendar.getMonth(System.currentTimeMillis() + 1);
        long monthCount;
        if (endMonth.get(Calendar.YEAR) > startMonth.get(Calendar.YEAR)) {
            monthCount = (endMonth.get(Calendar.YEAR) - startMonth.get(Calendar.YEAR)) * 12
                         + endMonth.get(Calendar.MONTH) - startMonth.get(Calendar.MONTH) + 1;
        } else {
            monthCount = endMonth.get(Calendar.MONTH) - startMonth.get(Calendar.MONTH) + 1;
        }
        // 月均支出
        CharSequence monthAverageValue = AppUtils.formatValue(total / monthCount, null, "元");
        // 支出最多的月
        Pair<Integer, Integer> maxSpendMonth = BillManager.getInstance().getTopExpenseYearMonth();

        // update view
        activity.setTitle("总支出",
                AppUtils.formatValue(total, null, "元"),
                "月均支出",
                monthAverageValue,
                "支出最多",
                String.format("%d年%d月", maxSpendMonth.first, maxSpendMonth.second));
    }

    /**
     * Resets the activity's selectable range to the expense span, then selects the given month
     * after a short delay.
     */
    public void selectMonth(final int year, final int month) {
        Pair<Long, Long> yearRange = BillManager.getInstance().getExpenseTimeRange();
        if (yearRange.second < CleanerCalendar.getMonth().getTimeInMillis()) {
            yearRange = new Pair<>(yearRange.first, CleanerCalendar.getMonth().getTimeInMillis());
        }
        resetTimeRange(yearRange, new Runnable() {
            @Override
            public void run() {
                activity.setCurrentTimeMonth(year, month, false);
            }
        });
    }

    public void selectAll() {
        Pair<Long, Long> yearRange = BillManager.getInstance().getExpenseTimeRange();
        if (yearRange.second < CleanerCalendar.getMonth().getTimeInMillis()) {
            yearRange = new Pair<>(yearRange.first, CleanerCalendar.getMonth().getTimeInMillis());
        }
        resetTimeRange(yearRange, new Runnable() {
            @Override
            public void run() {
                activity.setCurrentTimeAll(false);
            }
        });
    }

    /**
     * A begin time of 0 means no expense range, so the range becomes the first of the current
     * month to the first of the next; otherwise it runs from the first expense to one month past
     * now. The + 1 turns 0-based Calendar months into 1-based months for the activity.
     */
    private void resetTimeRange(Pair<Long, Long> yearRange, Runnable timeSetter) {
        long beginTime = yearRange.first;
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        if (beginTime == 0) {
            calendarStart.set(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), 1);
            calendarEnd.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), 1);
            calendarEnd.add(Calendar.MONTH, 1);
        } else {
            calendarStart.setTimeInMillis(beginTime);
            calendarEnd.add(Calendar.MONTH, 1);
        }
        activity.resetTimeRange(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH) + 1,
                calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH) + 1);

        // The setter runs 100 ms later on this thread's looper, after activity.resetTimeRange has
        // returned, so the month or all-time choice is applied to the already reset range.
        new Handler().postDelayed(timeSetter, 100);
    }

    public void updatePieChartForMonth(int year, int month) {
        Pair<Long, Long> monthPair = DateUtils.getMonthMillisRange(year, month);
        updatePieChart(monthPair);
    }

    public void updatePieChartAll() {
        Pair<Long, Long> yearRange = BillManager.getInstance().getBillRange();
        updatePieChart(yearRange);
    }

    public void openCategoryDetailAll() {
        Pair<Long, Long> yearRange = BillManager.getInstance().getBillRange();
        openCategoryDetail(yearRange);
    }

    public void openCategoryDetailForMonth(int year, int month) {
        Pair<Long, Long> monthPair = DateUtils.getMonthMillisRange(year, month);
        openCategoryDetail(monthPair);
    }

    public void updateBarChartForMonth(int year, int month) {
        // 统计开始和结束时间
        Pair<Long, Long> monthPair = TimeRange.getMonth(year, month);
        List<CategoryData> outcomeCategories = BillManager.getInstance().getCategorySummary(monthPair.first, monthPair.second);
        activity.updateBarChart(outcomeCategories, monthPair.first, monthPair.second, false);
    }

    public void updateBarChartAll() {
        // 统计开始和结束时间
        Pair<Long, Long> yearRange = BillManager.getInstance().getExpenseTimeRange();
        List<CategoryData> outcomeCategories = BillManager.getInstance().getCategorySummary(yearRange.first, yearRange.second);
        activity.updateBarChart(outcomeCategories, yearRange.first, yearRange.second, true);
    }

    private void updatePieChart(Pair<Long, Long> monthPair) {
        long startTime = monthPair.first;
        long endTime = monthPair.second;
        // Pie图数据
        categories = BillManager.getInstance().getCategorySummary(startTime, endTime);
        activity.updatePieChart(categories);

        // 显示第1个分类的数据
        selectPieItem(0);
    }

    /**
     * An index past the end of the list, as after an empty summary, falls back to a built outcome
     * category. A null date asks the detail screen for all time; otherwise the range start is
     * passed.
     */
    private void openCategoryDetail(Pair<Long, Long> yearRange) {
        CategoryData category;
        if (selectedIndex < categories.size()) {
            category = categories.get(selectedIndex);
        } else {
            category = CategoryData.Builder.buildOutcomeCate(activity);
        }
        CategoryDetailActivity.invoke(activity, category, activity.isAll() ? null : new Date(yearRange.first));
    }
}
