/*
 * Binds the overview layout once; each show method then fills one block of the page: the income
 * and spending worms with the balance, the month figures, the daily average with its period, the
 * budget worm, and the comparison curves. Taps on the blocks go to onClick, which logs the visit,
 * reports it and opens the matching analysis, budget or category screen. mRoot is the guard shared
 * by the display methods. mPeriodStart, set by showDailyAverage, is the date used when a category
 * curve is tapped.
 */
package com.aldator.timiclient.analysis.overview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.analysis.AnalysisDataView;
import com.aldator.timiclient.analysis.income.IncomeAnalysisActivity;
import com.aldator.timiclient.analysis.outcome.OutcomeAnalysisActivity;
import com.aldator.timiclient.analysis.xcome.XcomeAnalysisActivity;
import com.aldator.timiclient.budget.SetBudgetActivity;
import com.aldator.timiclient.categoryDetail.CategoryDetailActivity;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * The views of the analysis overview page (fragment_overview). OverviewFragment computes the
 * figures and hands them to the show methods; each stores what its animated views need, so
 * playAnimations can replay them. Before bindView and after unbind every call does nothing.
 *
 * The overview amounts arrive as (outcome, income, balance): OverviewFragment passes the
 * BillManager sums whose names are swapped, so its "income" argument is the spending.
 */
public class OverviewActivityView implements View.OnClickListener {
    /**
     * Fixed ARGB colours; the spending colour also colours the total comparison curve.
     */
    private static final int COLOR_INCOME = 0xFF5FB0C5;
    private static final int COLOR_OUTCOME = 0xFFF5A623;
    private static final int COLOR_BUDGET = 0xFF7F8B36;

    /**
     * Only used to supply the activity that the analytics reporter receives on clicks.
     */
    private final OverviewFragment mFragment;

    /**
     * Set by bindView and cleared by unbind. Every show method and playAnimations return early
     * while it is null, so figures that arrive after the view is gone are dropped.
     */
    private View mRoot;
    private EarthWormView mIncomeWorm;
    private EarthWormView mOutcomeWorm;
    private TextView mBalanceTv;
    private AnalysisDataView mMonthDataView;
    private TextView mDailyAverageTv;
    private TextView mPeriodTv;
    private View mBudgetVg;
    private EarthWormView2 mBudgetWorm;
    private TextView mBudgetTv;
    private TextView mBudgetDescTv;
    private CurveView mTotalCurve;
    /**
     * Three category slots, curve_0 to curve_2; their count caps how many categories
     * showComparison can display.
     */
    private CurveView[] mCurves;

    /**
     * The last data handed to each view, kept so that playAnimations can set it again.
     */
    private EarthWormView.Data mIncomeData;
    private EarthWormView.Data mOutcomeData;
    private EarthWormView2.Data mBudgetData;
    private CurveView.Data mTotalCurveData;
    private List<CurveView.Data> mCurveData;
    /**
     * Start of the period shown by showDailyAverage; openCategory passes it as the date of the
     * category detail.
     */
    private long mPeriodStart;

    public OverviewActivityView(OverviewFragment fragment) {
        mFragment = fragment;
    }

    public void bindView(View v) {
        mRoot = v;
        mIncomeWorm = (EarthWormView) v.findViewById(R.id.ewv_income);
        mOutcomeWorm = (EarthWormView) v.findViewById(R.id.ewv_outcome);
        mBalanceTv = (TextView) v.findViewById(R.id.tv_balance);
        mMonthDataView = (AnalysisDataView) v.findViewById(R.id.adv);
        mDailyAverageTv = (TextView) v.findViewById(R.id.tv_daily_average);
        mPeriodTv = (TextView) v.findViewById(R.id.tv_period);
        mBudgetVg = v.findViewById(R.id.vg_budget);
        mBudgetWorm = (EarthWormView2) v.findViewById(R.id.ewv_budget);
        mBudgetTv = (TextView) v.findViewById(R.id.tv_budget);
        mBudgetDescTv = (TextView) v.findViewById(R.id.tv_budget_desc);
        mTotalCurve = (CurveView) v.findViewById(R.id.curve_total);
        // The array order matches openCategory's index: curve_0 shows and opens entry 0 of the
        // comparison list.
        mCurves = new CurveView[]{
                (CurveView) v.findViewById(R.id.curve_0),
                (CurveView) v.findViewById(R.id.curve_1),
                (CurveView) v.findViewById(R.id.curve_2)};

        v.findViewById(R.id.goto_outcome).setOnClickListener(this);
        v.findViewById(R.id.goto_income).setOnClickListener(this);
        v.findViewById(R.id.goto_balance).setOnClickListener(this);
        // The budget block is clickable whether or not a budget is set; both cases lead to
        // SetBudgetActivity.
        mBudgetVg.setOnClickListener(this);
        for (CurveView curve : mCurves) {
            curve.setOnClickListener(this);
        }
    }

    public void unbind() {
        // Only mRoot is cleared. The other view fields stay assigned, but every display call stops
        // at the mRoot check.
        mRoot = null;
    }

    /**
     * The two worms are drawn against the larger of the two amounts.
     */
    public void showOverview(double outcome, double income, double balance) {
        if (mRoot == null) return;
        // Each worm's fraction is relative to the larger amount: income 300 and spending 1200 give
        // 0.25 and 1.0. When both are zero the fraction is 0, so there is no division by zero.
        double max = Math.max(income, outcome);
        mIncomeData = new EarthWormView.Data(COLOR_INCOME, max == 0 ? 0 : income / max, income);
        mOutcomeData = new EarthWormView.Data(COLOR_OUTCOME, max == 0 ? 0 : outcome / max, outcome);
        mIncomeWorm.setData(mIncomeData);
        mOutcomeWorm.setData(mOutcomeData);
        mBalanceTv.setText(AppUtils.formatValue(balance, "结余 ", "元"));
    }

    public void showMonthOverview(double outcome, double income, double balance) {
        if (mRoot == null) return;
        mMonthDataView.setLeftData("月支出", outcome);
        mMonthDataView.setMiddleData("月收入", income);
        mMonthDataView.setRightData("月结余", balance);
    }

    public void showDailyAverage(double dailyAverage, long firstTime, long lastTime) {
        if (mRoot == null) return;
        // Kept so that a later tap on a category curve opens the detail on this period.
        mPeriodStart = firstTime;
        mDailyAverageTv.setText(AppUtils.formatValue(dailyAverage, "日均支出 ", "元"));
        // Both ends show month and day only, without a year.
        mPeriodTv.setText(String.format("%s-%s", DateUtils.formatTime(firstTime, "MM月dd日"),
                DateUtils.formatTime(lastTime, "MM月dd日")));
    }

    /**
     * The fill is the spending's share of the budget and the cursor the share of the period gone
     * by, so spending left of the cursor is within the pace of the budget. Without a budget only the
     * prompt to set one shows.
     */
    public void showBudget(double dailyAverage, double dailyBudget, double budget, double cost,
                           int remainingDays, int periodDays) {
        if (mRoot == null) return;
        // A zero or negative budget counts as none. The stored data is cleared so that
        // playAnimations cannot bring back an earlier budget worm.
        if (budget <= 0) {
            mBudgetData = null;
            mBudgetWorm.setVisibility(View.GONE);
            mBudgetTv.setText("未设置预算");
            mBudgetDescTv.setText("点击设置预算");
            return;
        }
        mBudgetWorm.setVisibility(View.VISIBLE);
        mBudgetData = new EarthWormView2.Data();
        mBudgetData.color = COLOR_BUDGET;
        // Not clamped: spending 1500 against a budget of 1000 gives a progress of 1.5.
        mBudgetData.progress = cost / budget;
        // A 30-day period with 10 days remaining gives (30-10)/30 ≈ 0.67. A zero-day period puts
        // the cursor at 1 instead of dividing by zero.
        mBudgetData.cursorPosition = periodDays == 0 ? 1 : (periodDays - remainingDays) / (double) periodDays;
        mBudgetData.secondaryValue = dailyBudget;
        mBudgetWorm.setData(mBudgetData);
        // The remaining amount goes negative once spending passes the budget, and it is shown that
        // way.
        mBudgetTv.setText(String.format("预算 %.2f元  剩余 %.2f元", budget, budget - cost));
        mBudgetDescTv.setText(String.format("日均预算 %.2f元  日均支出 %.2f元  剩余%d天", dailyBudget, dailyAverage, remainingDays));
    }

    /**
     * The first curve compares the whole spending with the previous period, the others the top
     * categories; curves without a category are hidden.
     */
    public void showComparison(double cost, double lastCost, List<CurveView.Data> categories) {
        if (mRoot == null) return;
        mTotalCurveData = new CurveView.Data();
        mTotalCurveData.label = "总支出";
        mTotalCurveData.value = cost;
        mTotalCurveData.previousValue = lastCost;
        mTotalCurveData.color = COLOR_OUTCOME;
        mTotalCurve.setData(mTotalCurveData);
        // The list itself is kept, not a copy, for playAnimations and openCategory.
        mCurveData = categories;
        // The loop runs over the slots, not the categories: categories beyond the third are not
        // shown, and slots past the list's end are hidden.
        for (int i = 0; i < mCurves.length; i++) {
            if (i < categories.size()) {
                mCurves[i].setVisibility(View.VISIBLE);
                mCurves[i].setData(categories.get(i));
            } else {
                mCurves[i].setVisibility(View.GONE);
            }
        }
    }

    public void playAnimations() {
        if (mRoot == null) return;
        mIncomeWorm.setData(mIncomeData);
        mOutcomeWorm.setData(mOutcomeData);
        mBudgetWorm.setData(mBudgetData);
        // The total curve is null until the first showComparison call, so it is skipped until
        // then.
        if (mTotalCurveData != null) {
            mTotalCurve.setData(mTotalCurveData);
        }
        // Stops at the shorter of slots and stored categories, and does nothing before
        // showComparison has stored a list.
        for (int i = 0; mCurveData != null && i < mCurves.length && i < mCurveData.size(); i++) {
            mCurves[i].setData(mCurveData.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Page branches log locally and report before starting the screen; curve branches only
        // report, then go through openCategory.
        switch (v.getId()) {
            case R.id.goto_outcome:
                LocalStatsLogger.logDaPageOutcome();
                AnalyticsReporter.reportDaOutcome(mFragment.getActivity());
                OutcomeAnalysisActivity.startActivity(context);
                break;
            case R.id.goto_income:
                LocalStatsLogger.logDaPageIncome();
                AnalyticsReporter.reportDaIncomeFinance(mFragment.getActivity());
                IncomeAnalysisActivity.startActivity(context);
                break;
            case R.id.goto_balance:
                LocalStatsLogger.logDaPageBalance();
                AnalyticsReporter.reportDaBalance(mFragment.getActivity());
                XcomeAnalysisActivity.startActivity(context);
                break;
            case R.id.vg_budget:
                LocalStatsLogger.logDaPageBudget();
                AnalyticsReporter.reportDaBudget(mFragment.getActivity());
                SetBudgetActivity.startActivity(context);
                break;
            case R.id.curve_0:
                AnalyticsReporter.reportDaDia1(mFragment.getActivity());
                openCategory(context, 0);
                break;
            case R.id.curve_1:
                AnalyticsReporter.reportDaDia2(mFragment.getActivity());
                openCategory(context, 1);
                break;
            case R.id.curve_2:
                AnalyticsReporter.reportDaDia3(mFragment.getActivity());
                openCategory(context, 2);
                break;
        }
    }

    /**
     * Opens the detail only when the tapped slot has stored data carrying a category, so a tap
     * does nothing before data arrives.
     */
    private void openCategory(Context context, int index) {
        if (mCurveData != null && index < mCurveData.size() && mCurveData.get(index).category != null) {
            CategoryDetailActivity.invoke(context, mCurveData.get(index).category, new Date(mPeriodStart));
        }
    }
}
