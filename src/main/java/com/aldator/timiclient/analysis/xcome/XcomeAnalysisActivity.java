/*
 * Shows an income-versus-expense analysis screen, where a date selector drives either a
 * single-month view or an all-time view, and each view fills a three-figure summary, a broken-line
 * chart and a savings-rate bar with advice text. refresh fills the selector with months from the
 * first bill to the current month. It then posts a selection back to the selector, whose listener
 * callbacks here are onDateSelect and onSelectAll. The all-time path keeps the full monthly list
 * in mDataListForAll and the start of a 12-month window in mDataPosForAll, which onLeft and
 * onRight shift. Three change observers, registered only between onStart and onStop, rerun refresh
 * when data changes.
 */
package com.aldator.timiclient.analysis.xcome;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.algorithm.MathUtils;
import com.lanbelio.collection.Triple;
import com.lanbelio.datetime.ChainCalendar;
import com.lanbelio.datetime.CleanerCalendar;
import com.lanbelio.datetime.TimeRange;
import com.aldator.timiclient.R;
import com.aldator.timiclient.analysis.AnalysisDataView;
import com.aldator.timiclient.common.view.DateSelectorView;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.BrokenLineView;
import com.aldator.timiclient.ui.XcomeBar;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.UserGuideUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XcomeAnalysisActivity extends BaseActivity implements DateSelectorView.OnListener, BrokenLineView.OnEventListener {

    @BindView(R.id.bar_xcome)
    XcomeBar mXcomeBar;

    @BindView(R.id.tv_status_title)
    TextView mStatusTitle;

    @BindView(R.id.view_title)
    TitleView mTitleView;

    @BindView(R.id.dsv)
    DateSelectorView mDateSelectView;

    @BindView(R.id.adv)
    AnalysisDataView mAnalysisDataView;

    @BindView(R.id.blv_broken_line)
    BrokenLineView mBrokenLine;

    @BindView(R.id.tv_status_content)
    TextView mStatusContent;

    /**
     * Every month from the first bill's month to the current month, padded with empty entries up
     * to 12 when shorter; filled by onSelectAll and windowed by shiftBrokenDataForAll.
     */
    private List<BrokenLineView.Data> mDataListForAll = new ArrayList<>();
    /**
     * Index in mDataListForAll of the first of the 12 months on the chart; set only in the
     * over-12-month branch of onSelectAll and by shiftBrokenDataForAll.
     */
    private int mDataPosForAll = -1;

    /**
     * False until the first posted selection in refresh runs; chooses between selecting the whole
     * range and re-applying the user's current selection.
     */
    private boolean mInitDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcome_analysis);
        ButterKnife.bind(this);

        mDateSelectView.setListener(this);
        mBrokenLine.setOnEventListener(this);

        List<UserGuideUtils.GuideData> guideDatas = new ArrayList<>();
        // Anchors the guide overlay on the chart and attaches it to the window's decor view.
        guideDatas.add(new UserGuideUtils.GuideData(UserGuideUtils.GuideContent.CLICK_TO_SHOW_XCOME_DETAIL,mBrokenLine));
        UserGuideUtils.showGuides(this,(ViewGroup) getWindow().getDecorView(),guideDatas);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observers live only while started, so changes made while this screen is hidden are
        // picked up by the refresh call below rather than by the observers.
        ChangeNotifier.getInstance().registerBookObserver(false, mUserContentObserver);
        ChangeNotifier.getInstance().registerBookObserver(false, mBookContentObserver);
        ChangeNotifier.getInstance().registerItemObserver(false, mItemContentObserver);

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

        ChangeNotifier.getInstance().unregisterObserver(mUserContentObserver);
        ChangeNotifier.getInstance().unregisterObserver(mBookContentObserver);
        ChangeNotifier.getInstance().unregisterObserver(mItemContentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDateSelect(DateSelectorView.DateView dateView) {

        // =============
        // first data view update

        Pair<Long, Long> range = TimeRange.getMonth(dateView.year, dateView.month);
        // The range is one calendar month; the summary cards show its expense, income and their
        // difference.
        double totalOutcome = BillManager.getInstance().sumExpense(range.first, range.second);
        double totalIncome = BillManager.getInstance().sumIncome(range.first, range.second);

        mAnalysisDataView.setLeftData("月支出", AppUtils.formatValue(totalOutcome, "", "元"));
        mAnalysisDataView.setMiddleData("月收入", AppUtils.formatValue(totalIncome, "", "元"));
        mAnalysisDataView.setRightData("结余", AppUtils.formatValue(totalIncome - totalOutcome, "", "元"));

        // =============
        // broken line info

        List<BrokenLineView.Data> brokenLineDataList = new ArrayList<>();
        // One Triple per day: day time, income, expense, copied below into timeMillis, income and
        // outcome.
        List<Triple<Long, Double, Double>> dailyTotals = BillManager.getInstance().getDailyTotals(dateView.year, dateView.month);

        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == dateView.year && now.get(Calendar.MONTH) + 1 == dateView.month) {
            // For the current month, days after today are dropped; on the 10th only the first 10
            // entries remain, which assumes the list holds at least that many.
            dailyTotals = dailyTotals.subList(0, now.get(Calendar.DAY_OF_MONTH));
        }

        for (int i = 0; i < dailyTotals.size(); ++i)
        {
            Triple<Long, Double, Double> triple = dailyTotals.get(i);
            BrokenLineView.Data data = new BrokenLineView.Data();
            data.income = triple.second;
            data.outcome = triple.third;
            data.timeMillis = CleanerCalendar.getDay(triple.first).getTimeInMillis();

            brokenLineDataList.add(data);
        }
        // Pads to 31 entries so every month uses the same 31-slot axis; a 30-day month gets one
        // empty entry, and the current month on the 10th gets 21.
        for (int i = dailyTotals.size(); i < 31; ++i)
        {
            brokenLineDataList.add(BrokenLineView.Data.createEmpty());
        }

        mBrokenLine.setData4Month(brokenLineDataList);
        mBrokenLine.setCurrPos(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        mBrokenLine.setBoardDateDayMode();

        // =============
        // xcome status

        setStatus(totalIncome, totalOutcome);
    }

    @Override
    public void onSelectAll() {
        Pair<Long, Long> range = BillManager.getInstance().getBillRange();
        // Both ends zero means there are no bills, so the current month is used as the range.
        if (range.first == 0 && range.second == 0) {
            range = TimeRange.getMonth();
        }

        // =============
        // first data view update

        double totalOutcome = BillManager.getInstance().sumExpense(range.first, range.second);
        double totalIncome = BillManager.getInstance().sumIncome(range.first, range.second);

        mAnalysisDataView.setLeftData("总支出", AppUtils.formatValue(totalOutcome, "", "元"));
        mAnalysisDataView.setMiddleData("总收入", AppUtils.formatValue(totalIncome, "", "元"));
        mAnalysisDataView.setRightData("结余", AppUtils.formatValue(totalIncome - totalOutcome, "", "元"));

        // =============
        // broken line info
        {
            mBrokenLine.setBoardDateMonthMode();

            // The chart spans from the first bill's month up to the start of next month, so the
            // current month is always included.
            Calendar endTime = CleanerCalendar.getMonth();
            endTime.add(Calendar.MONTH, 1);// get the first millisecond of next month

            Calendar beginTime = CleanerCalendar.getMonth(range.first);
            mDataListForAll = new ArrayList<>();

            // Each Triple is month time, income, expense.
            List<Triple<Long, Double, Double>> monthlyTotals = BillManager.getInstance().getMonthlyTotals(beginTime.getTimeInMillis(), endTime.getTimeInMillis());
            for (int i = 0; i < monthlyTotals.size(); ++i)
            {
                Triple<Long, Double, Double> triple = monthlyTotals.get(i);
                BrokenLineView.Data data = new BrokenLineView.Data();
                data.income = triple.second;
                data.outcome = triple.third;
                data.timeMillis = CleanerCalendar.getMonth(triple.first).getTimeInMillis();

                mDataListForAll.add(data);
            }

            // Up to 12 months fit on one chart: pad to 12 and disable both arrows. With 5 months,
            // slot 4 is selected and 7 empty entries follow; with no months the position passed is
            // -1.
            if (mDataListForAll.size() <= 12)
            {
                mBrokenLine.setCurrPos(mDataListForAll.size() - 1);// 默认选中区间内最新的一个
                for (int i = mDataListForAll.size(); i < 12; ++i)
                {
                    mDataListForAll.add(BrokenLineView.Data.createEmpty());
                }

                // The end label uses one millisecond before next month's start, which falls in the
                // current month.
                mBrokenLine.setData4Whole(mDataListForAll, String.format("%d年%d月 ～ %d年%d月", beginTime.get(Calendar.YEAR), beginTime.get(Calendar.MONTH) + 1, ChainCalendar.getInstance(endTime.getTimeInMillis() - 1).get(Calendar.YEAR), ChainCalendar.getInstance(endTime.getTimeInMillis() - 1).get(Calendar.MONTH) + 1));
                mBrokenLine.setLeftEnable(false);
                mBrokenLine.setRightEnable(false);
            }
            else
            {
                // More than 12 months: show the last 12. With 20 months the window starts at index
                // 8 and covers 8 to 19, so only the left arrow is enabled because nothing is
                // newer.
                mDataPosForAll =  mDataListForAll.size() - 12;

                List<BrokenLineView.Data> subDataList = mDataListForAll.subList(mDataPosForAll, mDataListForAll.size());
                beginTime = CleanerCalendar.getMonth(subDataList.get(0).timeMillis);
                mBrokenLine.setData4Whole(subDataList, String.format("%d年%d月 ～ %d年%d月", beginTime.get(Calendar.YEAR), beginTime.get(Calendar.MONTH) + 1, ChainCalendar.getInstance(endTime.getTimeInMillis() - 1).get(Calendar.YEAR), ChainCalendar.getInstance(endTime.getTimeInMillis() - 1).get(Calendar.MONTH) + 1));
                mBrokenLine.setCurrPos(subDataList.size() - 1);// 默认选中区间内最新的一个

                mBrokenLine.setLeftEnable(true);
                mBrokenLine.setRightEnable(false);
            }

        }
        // =============
        // xcome status

        setStatus(totalIncome, totalOutcome);
    }

    @Override
    public void onLeft() {
        shiftBrokenDataForAll(-1);
    }

    @Override
    public void onRight() {
        shiftBrokenDataForAll(1);
    }

    /**
     * Rebuilds the selector's month list and re-triggers the data load for the initial or current
     * selection; runs from onStart and from every observer.
     */
    public void refresh() {
        Pair<Long, Long> range = BillManager.getInstance().getBillRange();

        // set the params...
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // No bills: the selector covers only the current month, with end set to the first of next
        // month, the same end as the other branch.
        if (range.first == 0) {
            begin.set(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), 1);
            end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), 1);
            end.add(Calendar.MONTH, 1);
        } else {
            // 从第一笔账开始
            begin.setTimeInMillis(range.first);
            // 到这个月结束
            end = new ChainCalendar(CleanerCalendar.getMonth()).add(Calendar.MONTH, 1).get();
        }

        // Calendar months are 0-based, so both ends are converted to 1-based months for
        // fillMonths.
        mDateSelectView.edit().fillMonths(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH) + 1, end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, true);

        // Deferred to a later main-thread message so the selection is applied after fillMonths has
        // taken effect.
        mAnalysisDataView.post(new Runnable() {
            @Override
            public void run() {
                if (!mInitDate) {
                    // 初始化时时间范围选择，进行刷新
                    mDateSelectView.setSelectionAll(true);
                    mInitDate = true;
                } else {
                    // 已有时间选中，刷新数据
                    Pair<Integer, Integer> selection = mDateSelectView.getSelection();
                    mDateSelectView.setSelection(selection.first, selection.second, true);
                }
            }
        });
    }

    private void shiftBrokenDataForAll(int shiftVal) {
        // Moves the window start by the shift and clamps it into the list's index range; the
        // 12-entry subList below relies on the arrow enable states to keep start plus 12 within
        // the list.
        mDataPosForAll = MathUtils.between(0, mDataPosForAll + shiftVal, mDataListForAll.size() - 1);
        List<BrokenLineView.Data> subDataList = mDataListForAll.subList(mDataPosForAll, mDataPosForAll + 12);
        Calendar beginTime = CleanerCalendar.getMonth(subDataList.get(0).timeMillis);
        // Unlike onSelectAll, the end label comes from the window's last entry.
        Calendar endTime = CleanerCalendar.getMonth(subDataList.get(subDataList.size() - 1).timeMillis);
        mBrokenLine.setData4Whole(subDataList, String.format("%d年%d月 ～ %d年%d月", beginTime.get(Calendar.YEAR), beginTime.get(Calendar.MONTH) + 1, endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH) + 1));
        mBrokenLine.setLeftEnable(mDataPosForAll > 0);
        // The right arrow stays enabled only while months newer than the window exist.
        mBrokenLine.setRightEnable(mDataPosForAll + 12 < mDataListForAll.size());

        // Keeps the same month highlighted: moving the window one month earlier pushes that month
        // one slot right, so the position rises by one, clamped to the chart's slots.
        int currPosToSet = MathUtils.between(0, mBrokenLine.getCurrPos() - shiftVal, mBrokenLine.getData().size() - 1);
        mBrokenLine.setCurrPos(currPosToSet);
    }

    private void setStatus(double totalIncome, double totalOutcome) {
        // =============
        // xcome bar update

        int xcome = (int) Math.rint(Math.max(100.0 * (totalIncome - totalOutcome) / (totalIncome != 0.0 ? totalIncome : 1.0), 0.0));
        String topTip = String.format("你的结余率为%d%%", xcome);
        mXcomeBar.setTopTip(topTip);
        mXcomeBar.set(0, xcome, 100);

        // The bottom tip targets 30 below 30%, 35 in the 30–34 band, and otherwise the current
        // rate itself.
        if (xcome < 30)
        {
            mXcomeBar.setBottomTip("建议保持结余率在30%以上");
        }
        else if (30 <= xcome && xcome < 35)
        {
            mXcomeBar.setBottomTip("建议保持结余率在35%以上");
        }
        else
        {
            mXcomeBar.setBottomTip(String.format("建议保持结余率在%d%%以上", xcome));
        }

        // Status bands are below 30, 30–34, 35–39, and 40 and up; the two middle bands quote 35%
        // or 40% of income as an amount.
        if (xcome < 30) {
            mStatusTitle.setText("过低");
            mStatusContent.setText("结余率过低，请将结余率提高到30%。过低的结余率主要是由于收入过低或者支出过高造成的，适当开源节流可以提高结余率哦！");
        }
        else if (30 <= xcome && xcome < 35) {
            mStatusTitle.setText("偏低");
            mStatusContent.setText(String.format("结余率偏低，请将结余率提高到35%%（%s）。偏低的结余率可能是由于收入偏低或者支出偏高造成的，适当开源可以提高结余率哦！", AppUtils.formatValue(totalIncome * 0.35d, null, "元")));
        }
        else if (35 <= xcome && xcome < 40) {
            mStatusTitle.setText("稍低");
            mStatusContent.setText(String.format("结余率稍低，请将结余率提高到40%%（%s）。保持一个更加健康的结余状况，可以帮助你更好的实现财务目标哦！", AppUtils.formatValue(totalIncome * 0.4d, null, "元")));
        }
        else {
            mStatusTitle.setText("健康");
            mStatusContent.setText("结余率健康，当前财务状况良好，继续保持哦^_^");
        }
    }

    /**
     * Each observer reruns refresh on any change; the Handler built during field initialisation
     * ties onChange delivery to the creating thread's looper, the main thread for an activity.
     */
    private ContentObserver mUserContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    };

    private ContentObserver mBookContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    };

    private ContentObserver mItemContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    };

    /**
     * No extras are passed, so a new instance always starts from refresh's initial whole-range
     * selection.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, XcomeAnalysisActivity.class);
        context.startActivity(intent);
    }
}
