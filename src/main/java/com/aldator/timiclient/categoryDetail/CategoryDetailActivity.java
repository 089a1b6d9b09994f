/*
 * Shows one category's records for a chosen month or for all time. Callers start it through invoke
 * with the category's type value, name, icon resource and an optional date, all passed as Intent
 * extras. onCreate fills a DateSelectorView with months and sets up the RecyclerView with
 * CateDetailAdapter and CateDetailDecoration. Selection changes reach onDateSelect or onSelectAll
 * through the selector's listener, and each one loads items from BillManager, hands them to the
 * adapter, and fills the header total and three summary figures. A ContentObserver re-applies the
 * current selection whenever a category change is notified.
 */
package com.aldator.timiclient.categoryDetail;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.collection.CollectionUtils;
import com.aldator.timiclient.R;
import com.aldator.timiclient.analysis.AnalysisDataView;
import com.aldator.timiclient.common.view.DateSelectorView;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CategoryDetailActivity extends BaseActivity implements DateSelectorView.OnListener {

    /**
     * Keys for the Intent extras written by invoke and read back in onCreate.
     */
    private static final String RES_ID = "resID";
    private static final String TYPE_VALUE = "typeValue";
    private static final String TYPE_NAME = "typeName";
    private static final String DATE = "DATE";

    /**
     * Convenience overload that unpacks a CategoryData into the full invoke below.
     */
    public static void invoke(Context context, CategoryData data, Date date) {
        invoke(context, data.typeValue, data.title, data.icoResId, date);
    }

    public static void invoke(Context context, int typeValue, String typeName, @IdRes int resID, Date date) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra(RES_ID, resID);
        intent.putExtra(TYPE_VALUE, typeValue);
        intent.putExtra(TYPE_NAME, typeName);
        // Date travels as a Serializable extra and may be null, in which case no specific month is
        // requested.
        intent.putExtra(DATE, date);
        context.startActivity(intent);
    }

    private TitleView mTitleView;
    private ImageView mTypeIconIv;
    private TextView mTypeTotalMoneyTv;
    private AnalysisDataView mAnalysisDataView;
    private DateSelectorView mDateSelectorView;
    private RecyclerView mRecyclerView;
    private CateDetailAdapter mAdapter;
    private View mNoDataView;
    private TextView mNoDataTv;

    private int mResID;
    private int mTypeValue;
    private String mTypeName;
    private Date mDate;
    private ContentObserver mCategoryObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, and missing integers default to -1.
        mResID = getIntent().getIntExtra(RES_ID, -1);
        mTypeValue = getIntent().getIntExtra(TYPE_VALUE, -1);
        mTypeName = getIntent().getStringExtra(TYPE_NAME);
        mDate = (Date) getIntent().getSerializableExtra(DATE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate_detail);

        mTitleView = $(R.id.view_title);
        mTypeIconIv = $(R.id.iv_type_icon);
        mTypeTotalMoneyTv = $(R.id.tv_type_total);
        mAnalysisDataView = $(R.id.adv);
        mDateSelectorView = $(R.id.dsv);
        mNoDataView = $(R.id.ll_no_data);
        mNoDataTv = $(R.id.tv_no_data_desc);
        mRecyclerView = $(R.id.rv_time_line);

        // new Handler() binds to the thread running onCreate, the main thread, so onChange runs
        // there and may touch views. It re-selects the selector's current year and month with the
        // third argument true.
        mCategoryObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Pair<Integer, Integer> selection = mDateSelectorView.getSelection();
                mDateSelectorView.setSelection(selection.first, selection.second, true);
            }
        };
        // notifyForDescendants is true, so changes under child URIs of "categoryTj" trigger this
        // observer too.
        getContentResolver().registerContentObserver(ChangeNotifier.buildUri("categoryTj"), true, mCategoryObserver);

        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer registered in onCreate. Otherwise the resolver would keep the
        // anonymous observer, and with it this activity, after it is destroyed.
        getContentResolver().unregisterContentObserver(mCategoryObserver);
        super.onDestroy();
    }

    private void initData() {
        mTitleView.setTitle(mTypeName);
        mTypeIconIv.setImageResource(mResID);

        Pair<Long, Long> period = BillManager.getInstance().getPeriodRange(mTypeValue);

        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // A period start of 0 gives a one-month range. For example, if today falls in month 3 of
        // year Y, start is the 1st of month 3 and end is the 1st of month 4, so months 3 to 4 of Y
        // are filled.
        if (period.first == 0) {
            startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), 1, 0, 0, 0);
            endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), 1, 0, 0, 0);
            endCalendar.add(Calendar.MONTH, 1);
        } else {
            // Only the year and month of these calendars are read, so end being "now plus one
            // month" instead of a month start does not matter. For example, a start in November of
            // Y-1 and a current date in February of Y fill months 11/(Y-1) through 3/Y.
            startCalendar.setTimeInMillis(period.first);
            endCalendar.add(Calendar.MONTH, 1);
        }
        // Calendar months are zero-based while the selector takes one-based months, hence the +1.
        mDateSelectorView.edit().fillMonths(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1,
                endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, true);

        // Posted, so the initial selection runs after onCreate returns and after the months above
        // are filled. With no date given, Integer.MAX_VALUE is passed for both year and month.
        mDateSelectorView.post(new Runnable() {
            @Override
            public void run() {
                if (mDate == null) {
                    mDateSelectorView.setSelection(Integer.MAX_VALUE, Integer.MAX_VALUE, true);
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTime(mDate);
                    mDateSelectorView.setSelection(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, true);
                }
            }
        });
        mDateSelectorView.setListener(this);

        // Rows differ in height with optional remarks and pictures, so the list is not marked
        // fixed-size.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.addItemDecoration(new CateDetailDecoration());
        mAdapter = new CateDetailAdapter(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDateSelect(DateSelectorView.DateView v) {
        // v.month is one-based, as filled above, and the month-range helper takes it as is. The
        // helpers below that take v.month - 1 expect a zero-based month.
        Pair<Long, Long> range = DateUtils.getMonthMillisRange(v.year, v.month);
        List<Item> items = BillManager.getInstance().getItemsByType(mTypeValue, range.first, range.second);
        // false gives day-only date labels, and the adapter closes any open row buttons.
        mAdapter.setDataAndNotify(items, false);

        // An empty month clears all three figures and the total, and shows the no-data view
        // instead of leaving stale numbers from the previous selection.
        if (CollectionUtils.isEmpty(items)) {
            mAnalysisDataView.setLeftData("", "");
            mAnalysisDataView.setMiddleData("", "");
            mAnalysisDataView.setRightData("", "");
            mTypeTotalMoneyTv.setText("");
            mNoDataTv.setText("本月没有记录");
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
            double sum = BillManager.getInstance().sumItemsByType(mTypeValue, range.first, range.second);
            mTypeTotalMoneyTv.setText(String.format("%.2f", sum));

            // The left figure is the amount of the item getFirstItemByType returns for the month,
            // or 0 if it returns null.
            Item item = BillManager.getInstance().getFirstItemByType(mTypeValue, range.first, range.second);
            {
                double m = item == null ? 0 : item.getItemMoney();
                CharSequence value = AppUtils.formatValue(m, null, "元");
                mAnalysisDataView.setLeftData("最大一笔", value);
            }
            {
                // The daily average divides by the days elapsed in the current month, or by the
                // month's full length otherwise. For example, 300 on the 10th of the current month
                // gives 30 a day, and 300 in a finished 30-day month gives 10.
                double days = DateUtils.isCurrentMonth(v.year, v.month - 1) ? DateUtils.getCurrentDay() : DateUtils.getMaxDayOfMonth(v.year, v.month - 1);
                CharSequence value = AppUtils.formatValue(sum / days, null, "元");
                // A positive type value is labelled as spending; zero or negative is labelled as
                // income.
                String labelV = mTypeValue > 0 ? "日均支出" : "日均收入";
                mAnalysisDataView.setMiddleData(labelV, value);
            }
            {
                // The previous year and month come back with a zero-based month, hence the +1
                // before building its millisecond range. The figure is the difference: 300 this
                // month against 250 last month passes 50 to formatChange.
                Pair<Integer, Integer> previousDate = DateUtils.getPreviousYearMonth(v.year, v.month - 1);
                Pair<Long, Long> selectionRange = DateUtils.getMonthMillisRange(previousDate.first, previousDate.second + 1);
                double previousSum = BillManager.getInstance().sumItemsByType(mTypeValue, selectionRange.first, selectionRange.second);
                CharSequence value = AppUtils.formatChange(sum - previousSum, "元");
                mAnalysisDataView.setRightData("对比上月", value);
            }
        }
    }

    @Override
    public void onSelectAll() {
        Pair<Long, Long> range = BillManager.getInstance().getPeriodRange(mTypeValue);
        long begin = range.first;
        // End is one millisecond past now, and the item list runs from the category's period start
        // to that point.
        long end = System.currentTimeMillis() + 1;
        List<Item> items = BillManager.getInstance().getItemsByType(mTypeValue, range.first, end);
        // true switches the adapter to month-and-day labels, adding a year for items outside the
        // current year.
        mAdapter.setDataAndNotify(items, true);

        if (CollectionUtils.isEmpty(items)) {
            mAnalysisDataView.setLeftData("", "");
            mAnalysisDataView.setMiddleData("", "");
            mAnalysisDataView.setRightData("", "");
            mTypeTotalMoneyTv.setText("");
            mNoDataTv.setText("没有记录");
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
            double sum = BillManager.getInstance().sumItemsByType(mTypeValue, 0, System.currentTimeMillis());
            mTypeTotalMoneyTv.setText(String.format("%.2f", sum));
            {

                Item item = BillManager.getInstance().getFirstItemByType(mTypeValue, 0, System.currentTimeMillis());
                double m = item == null ? 0 : item.getItemMoney();
                CharSequence value = AppUtils.formatValue(m, null, "元");
                mAnalysisDataView.setLeftData("最大一笔", value);
            }

            {
                String labelV = mTypeValue > 0 ? "月均支出" : "月均收入";
                // The monthly average is the total from begin to end+1 divided by the month count;
                // for example, 1200 over 4 months gives 300. A count of 0 or less shows "--"
                // instead of dividing.
                int monthDiff = DateUtils.monthsBetween(begin, end + 1);
                if (monthDiff <= 0) {
                    mAnalysisDataView.setMiddleData(labelV, "--");
                } else {
                    double v = BillManager.getInstance().sumItemsByType(mTypeValue, begin, end + 1);
                    CharSequence value = AppUtils.formatValue(v / monthDiff, null, "元");
                    mAnalysisDataView.setMiddleData(labelV, value);
                }
            }

            {
                Pair<Integer, Integer> yearMonth = BillManager.getInstance().getEndYearMonthOf(mTypeValue);
                String labelValue = mTypeValue > 0 ? "支出最多" : "收入最多";
                // Year and month are zero-padded to four and two digits, so month 7 prints as 07.
                mAnalysisDataView.setRightData(labelValue, String.format("%04d年%02d月", yearMonth.first, yearMonth.second));
            }
        }
    }
}
