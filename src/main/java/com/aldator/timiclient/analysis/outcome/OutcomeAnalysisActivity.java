/*
 * Shows expense analysis for either one month or the whole recorded range, with a summary header,
 * a pie chart with details of its selected item, and a bar chart list. A presenter drives the
 * screen: the activity forwards user actions to it, and it calls back into the public update
 * methods such as setTitle, updatePieChart, updatePieItem and updateBarChart. The selection lives
 * in mYear and mMonth, where both holding Integer.MAX_VALUE means all time. Observers are
 * registered in onStart, followed by a full refresh, and unregistered in onStop.
 */
package com.aldator.timiclient.analysis.outcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.datetime.CleanerCalendar;
import com.lanbelio.datetime.TimeRange;
import com.aldator.timiclient.R;
import com.aldator.timiclient.adapter.BarChartAdapter;
import com.aldator.timiclient.analysis.AnalysisDataView;
import com.aldator.timiclient.common.view.DateSelectorView;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.OnPieChartItemSelectedLinstener;
import com.aldator.timiclient.ui.view.PieChartView;
import com.aldator.timiclient.ui.view.TitleView;

import java.util.Calendar;
import java.util.List;

public class OutcomeAnalysisActivity extends BaseActivity implements DateSelectorView.OnListener, OnPieChartItemSelectedLinstener {

    /**
     * These fields are bound from the inflated list header in onCreate, not from the content view.
     */
    @BindView(R.id.adv) AnalysisDataView mAnalysisDataView;
    @BindView(R.id.tv_pie_chart_title) TextView mPieChartTitle;
    @BindView(R.id.tv_pie_chart_sum) TextView mPieChartSum;
    @BindView(R.id.v_pie_line) View mPieLine;
    @BindView(R.id.view_pie_chart) PieChartView mPieChartView;
    @BindView(R.id.ib_detail) ImageButton mPieIcon;
    @BindView(R.id.tv_pie_percent) TextView mPiePercent;
    @BindView(R.id.fl_pie_chart_rotate_left) ViewGroup mPieChartRotatorLeft;
    @BindView(R.id.fl_pie_chart_rotate_right) ViewGroup mPieChartRotatorRight;

    private OutcomeAnalysisPresenter mPresenter;
    private DateSelectorView mDateSelectView;
    /**
     * Month is 1..12; both fields set to Integer.MAX_VALUE select all time, as tested by isAll.
     */
    private int mYear;
    private int mMonth;
    private ViewGroup mNoDataLayout;
    private TitleView mTitleView;
    private TextView mNoDataDescTv;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outcome_analysis);

        mTitleView = ((TitleView) ButterKnife.findById(this, R.id.view_title));
        mDateSelectView = (DateSelectorView) ButterKnife.findById(this, R.id.dsv);
        mNoDataLayout = (ViewGroup) ButterKnife.findById(this, R.id.ll_no_data);
        mNoDataDescTv = (TextView) ButterKnife.findById(this, R.id.tv_no_data_desc);
        mListView = (ListView) ButterKnife.findById(this, R.id.lv);

        // The header is inflated without a parent and bound before any listener is set, because
        // the listeners below use its bound fields; it then becomes the list's header row.
        View header = LayoutInflater.from(this).inflate(R.layout.view_outcome_analysis_header, null, false);
        ButterKnife.bind(this, header);

        mPresenter = new OutcomeAnalysisPresenter(this);
        mDateSelectView.setListener(this);
        mPieIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category detail for the selected month, or for all time when the whole
                // range is selected.
                if (!isAll()) {
                    mPresenter.openCategoryDetailForMonth(mYear, mMonth);
                } else
                    mPresenter.openCategoryDetailAll();
            }
        });

        mPieChartView.setOnItemSelectedListener(this);

        mPieChartRotatorLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.rotateToPrevious();
            }
        });
        mPieChartRotatorRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.rotateToNext();
            }
        });

        mListView.addHeaderView(header);

        mBarChartAdapter = new BarChartAdapter(this);
        mListView.setAdapter(mBarChartAdapter);
        mListView.setEmptyView(null);

        // default select month
        Calendar cal = CleanerCalendar.getMonth();
        // Either branch takes the year and month of the Calendar returned by
        // CleanerCalendar.getMonth(), turning Calendar's zero-based month into 1..12.
        Pair<Long, Long> range = BillManager.getInstance().getExpenseTimeRange();
        if (range.first != 0) {
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH) + 1;
        } else {
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH) + 1;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the unregister call in onStop, so presenter observers are active only
        // between onStart and onStop.
        mPresenter.registerObservers();

        // Passes true so the presenter is also told the current selection.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mPresenter.unregisterObservers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDateSelect(DateSelectorView.DateView dateView) {
        // Selector callbacks refresh with false: only the data views are reloaded, and selectMonth
        // or selectAll is not called on the presenter.
        mYear = dateView.year;
        mMonth = dateView.month;

        refresh(false);
    }

    @Override
    public void onSelectAll() {
        // Sentinel pair read by isAll.
        mYear = Integer.MAX_VALUE;
        mMonth = Integer.MAX_VALUE;

        refresh(false);
    }

    @Override
    public void onPieChartItemSelected(PieChartView pieChartView, int index, String s, float v, float v1, boolean b, float v2) {
        // Only the index is passed on; the presenter decides what to show for it.
        mPresenter.selectPieItem(index);
    }

    public void refresh() {
        refresh(true);
    }

    /**
     * With true the presenter first gets the selection; then the period's category summary is
     * checked, and if it is empty the no-data layout is shown and the method returns, leaving the
     * summary and charts as they were.
     */
    public void refresh(boolean refreshPresenter) {
        if (!isAll()) {
            if (refreshPresenter) {
                mPresenter.selectMonth(mYear, mMonth);
            }

            // confirm data exist!
            Pair<Long, Long> range = TimeRange.getMonth(mYear, mMonth);

            // The month's summary is used here only to decide whether any data exists.
            List<CategoryData> categoryDataList = BillManager.getInstance().getCategorySummary(range.first, range.second);
            if (CollectionUtils.isEmpty(categoryDataList)) {
                mNoDataLayout.setVisibility(View.VISIBLE);
                mNoDataDescTv.setText("本月没有记录");
                return ;
            } else {
                mNoDataLayout.setVisibility(View.GONE);
            }

            // Summary, pie and bar chart are updated only after the data check passes.
            mPresenter.updateMonthSummary(mYear, mMonth);
            mPresenter.updatePieChartForMonth(mYear, mMonth);
            mPresenter.updateBarChartForMonth(mYear, mMonth);
        } else {
            if (refreshPresenter) {
                mPresenter.selectAll();
            }

            // confirm data exist!
            Pair<Long, Long> range = BillManager.getInstance().getExpenseTimeRange();
            // For all time the checked range is the one BillManager reports for expenses.
            List<CategoryData> categoryDataList = BillManager.getInstance().getCategorySummary(range.first, range.second);
            if (CollectionUtils.isEmpty(categoryDataList)) {
                mNoDataDescTv.setText("没有记录");
                mNoDataLayout.setVisibility(View.VISIBLE);
                return ;
            } else {
                mNoDataLayout.setVisibility(View.GONE);
            }

            mPresenter.updateTotalSummary();
            mPresenter.updatePieChartAll();
            mPresenter.updateBarChartAll();
        }
    }

    public void setTitle(CharSequence leftTitle, CharSequence leftContent,
        CharSequence middleTitle, CharSequence middleContent,
        CharSequence rightTitle, CharSequence rightContent) {

        mAnalysisDataView.setLeftData(leftTitle, leftContent);
        mAnalysisDataView.setMiddleData(middleTitle, middleContent);
        mAnalysisDataView.setRightData(rightTitle, rightContent);
    }

    public void resetTimeRange(int startYear, int startMonth, int endYear, int endMonth) {
        mDateSelectView.edit().fillMonths(startYear, startMonth, endYear, endMonth, true);
    }

    public void setCurrentTimeMonth(int year, int month, boolean anim) {
        mDateSelectView.setSelection(year, month, anim);
    }

    public void setCurrentTimeAll(boolean anim) {
        mDateSelectView.setSelectionAll(anim);
    }

    /**
     * A null list clears the chart with empty arrays; otherwise sizes and colors are built from
     * each entry in list order and the first item is shown. Colors are '#' plus the int in
     * lowercase hex, e.g. 0xff00ff00 becomes "#ff00ff00".
     */
    public void updatePieChart(List<CategoryData> categoryDataList) {
        if (categoryDataList == null) {
            mPieChartView.setItemsSizes(new float[0]);
            mPieChartView.setItemsColors(new String[0]);
        } else {
            float[] nums = new float[categoryDataList.size()];
            String[] colors = new String[categoryDataList.size()];
            for (int i = 0; i < categoryDataList.size(); ++i) {
                CategoryData categoryData = categoryDataList.get(i);
                nums[i] = (float) categoryData.num;
                colors[i] = String.format("#%x", categoryData.color);
            }

            mPieChartView.setItemsSizes(nums);
            mPieChartView.setItemsColors(colors);
            mPieChartView.setShowItem(0, true, true);
        }
    }

    public void updatePieItemEmpty() {
        // Shows the placeholder category from CategoryData.Builder.buildOutcomeCate with a 0%
        // share.
        this.updatePieItem(CategoryData.Builder.buildOutcomeCate(this), 0);
    }

    public void updatePieItem(CategoryData categoryData, double percent) {
        mPieChartTitle.setText(categoryData.title);
        // The sum is shown with two decimals; percent is printed without scaling, so it must
        // already be 0..100, e.g. 37.4 shows as "37%".
        mPieChartSum.setText(String.format("%.2f", categoryData.num));
        mPieLine.setBackgroundColor(categoryData.color);
        mPieIcon.setBackgroundResource(categoryData.icoResId);
        mPiePercent.setText(String.format("%.0f%%", percent));
    }

    public void rotatePie(int index) {
        // Requests made while the pie is rotating are dropped, not queued.
        if (!mPieChartView.isRotating())
            mPieChartView.setShowItem(index, mPieChartView.isAnimEnabled(), true);
    }

    private BarChartAdapter mBarChartAdapter;

    public void updateBarChart(List<CategoryData> data, long primaryBarMin, long primaryBarMax, boolean isAnimateEnabled) {
        // The adapter receives the data with the min and max bounds for the primary bars and
        // notifies the list itself.
        mBarChartAdapter.replaceDataAndNotify(data, primaryBarMin, primaryBarMax, isAnimateEnabled);
    }

    public boolean isAll() {
        // Both fields must hold the sentinel for the all-time view.
        return mYear == Integer.MAX_VALUE && mMonth == Integer.MAX_VALUE;
    }

    public static void startActivity(Context context) {
        // No extras are passed; the activity picks its own default month in onCreate.
        Intent intent = new Intent(context, OutcomeAnalysisActivity.class);
        context.startActivity(intent);
    }
}
