/*
 * Income analysis screen in which a month selector drives a bar view, a three-slot summary and a
 * per-category list. initData fills the selector from the month of the earliest income, or from
 * the current month when there is none, to the month after, and records the current year and
 * month. Each onResume posts a re-selection of the stored month. onDateSelect shows one month's
 * income, its daily average and the change from the previous month. onSelectAll shows all-time
 * totals, a monthly average and the top month. mYear and mMonth hold the selection with a 1-based
 * month.
 */
package com.aldator.timiclient.analysis.income;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.datetime.ChainCalendar;
import com.aldator.timiclient.R;
import com.aldator.timiclient.adapter.BarChartAdapter;
import com.aldator.timiclient.analysis.AnalysisDataView;
import com.aldator.timiclient.common.view.DateSelectorView;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class IncomeAnalysisActivity extends BaseActivity implements DateSelectorView.OnListener {

    private DateSelectorView mDateSelectorView;
    private IncomeBarView mIncomeBarView;
    private ListView mBarChart;
    private BarChartAdapter mBarChartAdapter;
    private View mNoDataView;
    private TextView mNoDataTv;
    private AnalysisDataView mAnalysisDataView;
    /**
     * Integer.MAX_VALUE in both fields marks the all-time mode set by onSelectAll; initData
     * replaces it with the current year and month.
     */
    private int mYear = Integer.MAX_VALUE;
    private int mMonth = Integer.MAX_VALUE;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, IncomeAnalysisActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_analysis);

        mBarChart = $(R.id.lv_bar_chart);
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_income_analysis_header, mBarChart, false);
        mBarChart.addHeaderView(headerView);
        mIncomeBarView = $(R.id.ibv_income);
        mNoDataView = $(R.id.ll_no_data);
        mNoDataTv = $(R.id.tv_no_data_desc);
        mAnalysisDataView = $(R.id.adv);
        mDateSelectorView = $(R.id.dsv);
        mBarChartAdapter = new BarChartAdapter(this);
        mBarChart.setAdapter(mBarChartAdapter);
        mDateSelectorView.setListener(this);
        initData();
    }

    private void initData() {
        Pair<Long, Long> pair = BillManager.getInstance().getIncomeTimeRange();
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        // A start value of 0 is treated as no income recorded, so the range runs from the first
        // day of this month to the first day of next month.
        if (pair.first == 0) {
            startCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), 1, 0, 0, 0);
            endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), 1, 0, 0, 0);
            endCal.add(Calendar.MONTH, 1);
        } else {
            // The range starts at the earliest income time and ends one month after now.
            startCal.setTimeInMillis(pair.first);
            endCal.add(Calendar.MONTH, 1);
        }
        // Calendar months are 0-based and the selector takes 1-based months, so Calendar.MONTH 2
        // is passed as month 3.
        mDateSelectorView.edit().fillMonths(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1,
                endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, true);
        Calendar calendar = ChainCalendar.getInstance(System.currentTimeMillis() + 1).get();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is posted to the view's message queue, so it runs later on the UI thread
        // and reapplies the stored month on each resume.
        mDateSelectorView.post(new Runnable() {
            @Override
            public void run() {
                mDateSelectorView.setSelection(mYear, mMonth, true);
            }
        });
    }

    @Override
    public void onDateSelect(DateSelectorView.DateView dateView) {
        mYear = dateView.year;
        mMonth = dateView.month;
        // getMonthMillisRange takes the 1-based month as given by the selector.
        Pair<Long, Long> pair = DateUtils.getMonthMillisRange(mYear, mMonth);
        List<CategoryData> dataList = BillManager.getInstance().getIncomeCategoryData(pair.first, pair.second);
        mIncomeBarView.setData(dataList);
        // An empty or null list clears all three slots by passing "" for both title and value,
        // then shows the no-data panel.
        if (CollectionUtils.isEmpty(dataList)) {
            // no data
            mAnalysisDataView.setLeftData("", "");
            mAnalysisDataView.setMiddleData("", "");
            mAnalysisDataView.setRightData("", "");
            mNoDataTv.setText("本月没有记录");
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            // has data
            mNoDataView.setVisibility(View.GONE);

            double value;
            int totalDays;
            // DateUtils month helpers here take a 0-based month, hence mMonth - 1.
            if (DateUtils.isCurrentMonth(mYear, mMonth - 1)) {
                // current month
                totalDays = DateUtils.getCurrentDay();
                value = BillManager.getInstance().sumIncome(pair.first, System.currentTimeMillis());
            } else {
                // A past month divides by its full length, so 310 over a 31-day month gives 10 a
                // day.
                totalDays = DateUtils.getMaxDayOfMonth(mYear, mMonth - 1);
                value = BillManager.getInstance().sumIncome(pair.first, pair.second);
            }
            mAnalysisDataView.setLeftData("月收入", value);
            mAnalysisDataView.setMiddleData("日均收入", value / (double) totalDays);

            Pair<Integer, Integer> pairLast = DateUtils.getPreviousYearMonth(mYear, mMonth - 1);
            // pairLast.second is 0-based and getMonthMillisRange takes 1-based months, hence the +
            // 1.
            Pair<Long, Long> pair2 = DateUtils.getMonthMillisRange(pairLast.first, pairLast.second + 1);
            double valueLast = BillManager.getInstance().sumIncome(pair2.first, pair2.second);
            // A positive difference means more income than last month, formatted with the 元 unit
            // by formatChange.
            mAnalysisDataView.setRightData("对比上月", AppUtils.formatChange(value - valueLast, "元"));

            long bookLocalId = UserSession.getInstance().getCurrentBookLocalId();
            // The category list is taken from the current account book for the selected month and
            // shown with that month's time range.
            List<CategoryData> monthData = BillManager.getInstance().getMonthCategoryData(bookLocalId, mYear, mMonth);
            mBarChartAdapter.replaceDataAndNotify(monthData, pair.first, pair.second, false);
        }
    }

    @Override
    public void onSelectAll() {
        mYear = Integer.MAX_VALUE;
        mMonth = Integer.MAX_VALUE;
        Pair<Long, Long> bookPair = BillManager.getInstance().getIncomeTimeRange();
        // The extra millisecond makes the end bound include the current instant.
        long endMillis = System.currentTimeMillis() + 1;
        List<CategoryData> dataList = BillManager.getInstance().getIncomeCategoryData(bookPair.first, endMillis);
        mIncomeBarView.setData(dataList);
        if (CollectionUtils.isEmpty(dataList)) {
            mAnalysisDataView.setLeftData("", "");
            mAnalysisDataView.setMiddleData("", "");
            mAnalysisDataView.setRightData("", "");
            mNoDataTv.setText("没有记录");
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
            // left
            double value = BillManager.getInstance().getTotalIncome();
            mAnalysisDataView.setLeftData("总收入", value);

            // middle
            int totalM = DateUtils.monthsBetween(bookPair.first, endMillis + 1);
            // Zero or negative months show "--" rather than dividing by zero.
            if (totalM <= 0) {
                mAnalysisDataView.setMiddleData("月均收入", "--");
            } else {
                // The average is income in the range divided by the month count: 1200 over 3
                // months gives 400.
                double avgValue = BillManager.getInstance().sumIncome(bookPair.first, endMillis + 1);
                mAnalysisDataView.setMiddleData("月均收入", avgValue / totalM);
            }

            // right
            Pair<Integer, Integer> pair = BillManager.getInstance().getTopIncomeYearMonth();
            // The month from getTopIncomeYearMonth is 0-based and is shown 1-based, with a 4-digit
            // year and a 2-digit month.
            mAnalysisDataView.setRightData("收入最多", String.format("%04d年%02d月", pair.first, pair.second + 1));
            // Unlike the bar view, the list uses the stored income range, not the range ending
            // now, and the true flag tells the adapter this is all-time data.
            List<CategoryData> monthData = BillManager.getInstance().getIncomeCategoryData(bookPair.first, bookPair.second);
            mBarChartAdapter.replaceDataAndNotify(monthData, bookPair.first, bookPair.second, true);
        }
    }

    /**
     * Starts the same Intent as invoke.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, IncomeAnalysisActivity.class);
        context.startActivity(intent);
    }
}
