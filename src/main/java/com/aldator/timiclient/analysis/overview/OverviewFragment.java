/*
 * Shows a spending overview for the current budget period: it works out the period's time ranges,
 * sums income and expense through BillManager, and passes totals, daily averages, budget figures
 * and a top-category comparison to OverviewActivityView. The view holder is created in
 * onCreateView and released in onDestroyView. refresh runs on onStart and whenever the page is
 * selected, and does nothing until the view exists. When the book has a bill day, the period runs
 * from bill day to bill day; otherwise it is the range TimeRange.getMonth returns.
 */
package com.aldator.timiclient.analysis.overview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbelio.datetime.ChainCalendar;
import com.lanbelio.datetime.CleanerCalendar;
import com.lanbelio.datetime.TimeRange;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OverviewFragment extends BaseFragment {
    /**
     * Created and bound in onCreateView; refresh and setUserVisibleHint check it for null, so they
     * can run before the view is built.
     */
    private OverviewActivityView mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = new OverviewActivityView(this);
        View v = inflater.inflate(R.layout.fragment_overview, container, false);
        mView.bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView.unbind();
    }

    @Override
    public void onSelect() {
        super.onSelect();
        LocalStatsLogger.logSlideToDaPage();
        AnalyticsReporter.reportDaPage(getActivity());
        // The data is reloaded before setUserVisibleHint(true) so the animations run on fresh
        // figures.
        refresh();
        setUserVisibleHint(true);
    }

    /**
     * Splits into three ranges: monthTime (period start to now) feeds the sums, categoryTime (the
     * full period) gives the period length in days, and lastMonthTime is the same span one month
     * earlier.
     */
    public void refresh() {
        if (mView == null) return;

        Pair<Long, Long> monthTime;
        Pair<Long, Long> categoryTime;
        Pair<Long, Long> lastMonthTime;

        int billDay = BookService.getInstance().getCurrentBudgetTimeDay();
        if (billDay > 0) {
            Calendar billDate = CleanerCalendar.getDay(
                    Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH) + 1,
                    billDay
            );
            // 如果今天在账单日之后，则取以本月账单日开始至下个账单日截止
            // 如果今天在账单日之前，则取以上个账单日开始至本月账单日截止
            long monthFirst;
            long monthLast;

            // Example with bill day 10: on the 15th, monthTime is the 10th to now and categoryTime
            // runs from the 10th to next month's 10th. On the 5th, both ranges start on last
            // month's 10th, and categoryTime ends on this month's 10th.
            if (Calendar.getInstance().after(billDate)) {
                monthFirst = billDate.getTimeInMillis();
                monthLast = ChainCalendar.getInstance().getTimeInMillis();
                long categoryMonthLast = ChainCalendar.getInstance(monthFirst).add(Calendar.MONTH, 1).getTimeInMillis();
                monthTime = new Pair<>(monthFirst, monthLast);
                categoryTime = new Pair<>(monthFirst, categoryMonthLast);
            } else {
                monthLast = ChainCalendar.getInstance().getTimeInMillis();
                long categoryMonthLast = billDate.getTimeInMillis();
                monthFirst = ChainCalendar.getInstance(categoryMonthLast).add(Calendar.MONTH, -1).getTimeInMillis();
                monthTime = new Pair<>(monthFirst, monthLast);
                categoryTime = new Pair<>(monthFirst, categoryMonthLast);
            }
            // Both ends of the current range shift back one month, so the comparison covers the
            // same length of elapsed period.
            lastMonthTime = new Pair<>(
                    ChainCalendar.getInstance(monthFirst).add(Calendar.MONTH, -1).getTimeInMillis(),
                    ChainCalendar.getInstance(monthLast).add(Calendar.MONTH, -1).getTimeInMillis()
            );

        } else {
            monthTime = TimeRange.getMonth();
            categoryTime = TimeRange.getMonth();
            // One millisecond before the current range's start lies in the preceding period, so it
            // gives the previous range.
            lastMonthTime = TimeRange.getMonth(monthTime.first - 1);
        }

        // 概览
        {
            double income = BillManager.getInstance().sumIncome(monthTime.first, monthTime.second);
            double cost = BillManager.getInstance().sumExpense(monthTime.first, monthTime.second);
            double balance = income - cost;
            mView.showOverview(cost, income, balance);
            // With a bill day set, the month card is filled a second time below with totals for
            // the calendar range from TimeRange.getMonth, not the billing period.
            mView.showMonthOverview(cost, income, balance);
            if (billDay > 0) {
                Pair<Long, Long> anotherMonthTime = TimeRange.getMonth();
                double monthIncome = BillManager.getInstance().sumIncome(anotherMonthTime.first, anotherMonthTime.second);
                double monthCost = BillManager.getInstance().sumExpense(anotherMonthTime.first, anotherMonthTime.second);
                mView.showMonthOverview(monthCost, monthIncome, monthIncome - monthCost);
            }
        }

        // 对比
        {
            double cost = BillManager.getInstance().sumExpense(monthTime.first, monthTime.second);
            double lastMonthCost = BillManager.getInstance().sumExpense(lastMonthTime.first, lastMonthTime.second);
            double budget = BillManager.getInstance().getBookBudget(BookService.getInstance().getCurrentBookId());

            // Whole days from the period start to the start of today, plus one so today counts.
            // For example, a start on the 10th and today the 15th give 6 days. The plus one also
            // keeps the divisor at least 1 on the first day.
            int currentDays = (int) ((CleanerCalendar.getDay().getTimeInMillis() - monthTime.first) / 86400000L + 1);
            // Length of the full period in whole days, truncated by integer division, for example
            // 30 for the 10th of one month to the 10th of the next. The difference with
            // currentDays is passed as the days remaining.
            int monthDays = (int) ((categoryTime.second  - categoryTime.first) / 86400000L);

            mView.showDailyAverage(cost / currentDays, monthTime.first, monthTime.second);
            mView.showBudget(cost / currentDays, budget / monthDays, budget, cost, monthDays - currentDays, monthDays);
            mView.showComparison(cost, lastMonthCost, getDistrData(monthTime.first, monthTime.second, lastMonthTime.first, lastMonthTime.second));
        }
    }

    /**
     * Takes the first three categories of the breakdown and gives each its share of cost. A zero
     * cost yields 0 rather than a division by zero.
     */
    private List<PieView.Data> getPieData(long firstTime, long lastTime, double cost) {
        List<CategoryData> categories = BillManager.getInstance().getCategoryBreakdown(firstTime, lastTime);

        List<PieView.Data> result = new ArrayList<>();
        for (int i = 0; i < categories.size() && i < 3; ++i) {
            CategoryData category = categories.get(i);
            PieView.Data data = new PieView.Data(cost == 0 ? 0 : category.num / cost, category, firstTime, lastTime);
            result.add(data);
        }
        return result;
    }

    /**
     * For the first three categories of the current range, pairs each amount with the same
     * category's total over the earlier range, matched by typeValue.
     */
    private List<CurveView.Data> getDistrData(long monthFirstTime, long monthLastTime, long lastMonthFirstTime, long lastMonthLastTime) {
        List<CategoryData> categories = BillManager.getInstance().getCategoryBreakdown(monthFirstTime, monthLastTime);

        List<CurveView.Data> result = new ArrayList<>();
        for (int i = 0; i < categories.size() && i < 3; ++i) {
            CategoryData category = categories.get(i);
            double lastCost = BillManager.getInstance().sumByCategory(category.typeValue, lastMonthFirstTime, lastMonthLastTime);
            CurveView.Data data = new CurveView.Data();
            data.color = category.color;
            data.value = category.num;
            data.previousValue = lastCost;
            data.label = category.title;
            data.category = category;
            result.add(data);
        }
        return result;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The animations play whenever this is called, whatever the flag. onSelect calls it with
        // true after refresh.
        if(mView != null) {
            mView.playAnimations();
        }
    }

}
