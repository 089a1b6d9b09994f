/*
 * Exercises the statistics pages on five bills. This month has 100 on 用餐, 30 on 交通 and 1000
 * income; the first day of last month has 50 on 用餐 and 200 income. Each "↑" amount is this month's
 * total minus last month's, and each percentage is that difference over last month's total. The
 * category detail's edit and delete then change this month's 用餐 bill, and every screen checked
 * afterwards reads the totals left after the delete.
 */
package com.aldator.timiclient.analysis;

import static com.aldator.timiclient.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.LedgerSteps;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.analysis.income.IncomeAnalysisActivity;
import com.aldator.timiclient.analysis.outcome.OutcomeAnalysisActivity;
import com.aldator.timiclient.analysis.xcome.XcomeAnalysisActivity;
import com.aldator.timiclient.categoryDetail.CategoryDetailActivity;
import com.aldator.timiclient.ui.MainActivity;

import org.junit.Test;

import java.util.Calendar;

/**
 * The overview page and the three analysis screens, on bills of this month and the last,
 * and the category detail the charts open, with its delete and edit.
 */
public class AnalysisTest extends AppTestBase {

    @Test
    public void overviewAndAnalysisScreensShowTheBillsEntered() {
        AppDriver app = startToMain();
        // No spending in either period reads as flat, not as a fall.
        app.click("iv_statistics");
        assertEquals("0%", text(app.find("curve_total"), "tv_cv_des_1"));
        BillScreens.changePage(app, MainActivity.PAGER_TIMELINE);
        // Day 1 of last month lies inside the compared span of last month whatever today's date
        // is.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        LedgerSteps.recordBill(app, false, "用餐", "100", null);
        LedgerSteps.recordBill(app, false, "交通", "30", null);
        LedgerSteps.recordBill(app, true, "工资", "1000", null);
        LedgerSteps.recordBill(app, false, "用餐", "50", lastMonth);
        LedgerSteps.recordBill(app, true, "红包", "200", lastMonth);
        // Today's day of the month divides every daily average below; for example, 130 spent by
        // the 10th gives 13.00.
        int days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Overview (page 2): this month against the same days of the last one.
        app.click("iv_statistics");
        // The statistics button opens the pager on its overview page, index 2.
        assertEquals(2, ((ViewPager) app.find("vp")).getCurrentItem());
        View page = app.find("ewv_income").getRootView();
        assertEquals("1000.00", text(app.find("ewv_income"), "tv_em_money"));
        assertEquals("130.00", text(app.find("ewv_outcome"), "tv_em_money"));
        assertEquals("结余 870.00元", text(page, "tv_balance"));
        assertEquals(String.format("日均支出 %.2f元", 130.0 / days), text(page, "tv_daily_average"));
        assertEquals("130.00元", text(page, "tv_data_value_1"));
        assertEquals("1000.00元", text(page, "tv_data_value_2"));
        assertEquals("870.00元", text(page, "tv_data_value_3"));
        // (130 − 50) / 50 = 1.6, shown as ↑160%, with the difference 80.00 beside it.
        assertEquals("↑160%", text(app.find("curve_total"), "tv_cv_des_1"));
        assertEquals("↑80.00", text(app.find("curve_total"), "tv_cv_des_3"));
        assertEquals("用餐", text(app.find("curve_0"), "tv_cv_des_2"));
        // Meals alone: (100 − 50) / 50 gives ↑100%.
        assertEquals("↑100%", text(app.find("curve_0"), "tv_cv_des_1"));
        assertEquals("交通", text(app.find("curve_1"), "tv_cv_des_2"));

        // Spending: the month, the pie on its largest category, whose detail the pie opens.
        app.click("goto_outcome");
        assertTrue(app.current() instanceof OutcomeAnalysisActivity);
        assertEquals("130.00元", text(app.find("adv"), "tv_data_value_1"));
        assertEquals(String.format("%.2f元", 130.0 / days), text(app.find("adv"), "tv_data_value_2"));
        assertEquals("↑80.00元", text(app.find("adv"), "tv_data_value_3"));
        assertEquals("用餐", text(app.find("tv_pie_chart_title").getRootView(), "tv_pie_chart_title"));
        assertEquals("100.00", ((TextView) app.find("tv_pie_chart_sum")).getText().toString());
        // 100 of the 130 spent is 76.9%, shown rounded as 77%.
        assertEquals("77%", ((TextView) app.find("tv_pie_percent")).getText().toString());
        app.click("ib_detail");
        assertTrue(app.current() instanceof CategoryDetailActivity);
        assertEquals("100.00", ((TextView) app.find("tv_type_total")).getText().toString());
        assertEquals("100.00元", text(app.find("adv"), "tv_data_value_1"));
        assertEquals(String.format("%.2f元", 100.0 / days), text(app.find("adv"), "tv_data_value_2"));
        // Meals this month against last: 100 − 50 = 50.
        assertEquals("↑50.00元", text(app.find("adv"), "tv_data_value_3"));

        // The detail's edit opens the bill on the accounting screen; the new amount shows.
        firstRow(app).performClick();
        app.settle();
        app.click("btn_edit");
        app.click("btn_ac");
        // btn_ac clears the old amount and 1, 2, 0 enter 120, so the total becomes 120 and the
        // change 120 − 50 = 70.
        app.click("btn_num1").click("btn_num2").click("btn_num0").click("btn_ok");
        assertTrue(app.current() instanceof CategoryDetailActivity);
        assertEquals("120.00", ((TextView) app.find("tv_type_total")).getText().toString());
        assertEquals("↑70.00元", text(app.find("adv"), "tv_data_value_3"));
        // Its delete removes the bill: the month is left without one.
        firstRow(app).performClick();
        app.settle();
        app.click("btn_delete");
        // After the confirmed delete, this month has no 用餐 bill left, so the list shows its empty
        // view and the total is blank.
        app.click("view_confirm");
        app.run(java.time.Duration.ofSeconds(2));
        assertTrue(app.find("ll_no_data").isShown());
        assertEquals("", ((TextView) app.find("tv_type_total")).getText().toString());
        // The two backs leave the detail and the spending screen, returning to the overview.
        app.back().back();

        // Income: the month and its bars; the balance line and its first-use guide.
        app.click("goto_income");
        assertTrue(app.current() instanceof IncomeAnalysisActivity);
        assertEquals("1000.00元", text(app.find("adv"), "tv_data_value_1"));
        assertEquals(String.format("%.2f元", 1000.0 / days), text(app.find("adv"), "tv_data_value_2"));
        // The income change is 1000 − 200.
        assertEquals("↑800.00元", text(app.find("adv"), "tv_data_value_3"));
        LedgerSteps.clickText(app, "tv_title", "工资");
        assertTrue(app.current() instanceof CategoryDetailActivity);
        assertEquals("1000.00", ((TextView) app.find("tv_type_total")).getText().toString());
        app.back().back();

        // Opens the all-time analysis through its URL rather than through a button.
        UrlRouter.open(app.current(), "timi://analysis_all");
        app.settle();
        assertTrue(app.current() instanceof XcomeAnalysisActivity);
        // It opens on all time: both months.
        assertEquals("总支出", text(app.find("adv"), "tv_data_title_1"));
        // All time after the delete: spent 30 + 50 = 80, earned 1000 + 200 = 1200, balance 1120.
        assertEquals("80.00元", text(app.find("adv"), "tv_data_value_1"));
        assertEquals("1200.00元", text(app.find("adv"), "tv_data_value_2"));
        assertEquals("1120.00元", text(app.find("adv"), "tv_data_value_3"));
        // The guide shows on this first opening; after it is clicked, the second opening below
        // finds none.
        TextView guide = (TextView) guide(app);
        assertEquals("点击查看详情", guide.getText().toString());
        ((View) guide.getParent().getParent()).performClick();
        // This month on its own, from the month strip.
        LedgerSteps.clickText(app, "bottom", (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月");
        assertEquals("月支出", text(app.find("adv"), "tv_data_title_1"));
        // This month alone: spent 30 on 交通, earned 1000, balance 970.
        assertEquals("30.00元", text(app.find("adv"), "tv_data_value_1"));
        assertEquals("1000.00元", text(app.find("adv"), "tv_data_value_2"));
        assertEquals("970.00元", text(app.find("adv"), "tv_data_value_3"));
        app.back();
        UrlRouter.open(app.current(), "timi://analysis_all");
        app.settle();
        assertTrue(guide(app) == null);
        app.back();

        UrlRouter.open(app.current(), "timi://analysis_expend");
        app.settle();
        assertTrue(app.current() instanceof OutcomeAnalysisActivity);
        // The spending URL lands on the spending screen, which now shows only this month's 30.
        assertEquals("30.00元", text(app.find("adv"), "tv_data_value_1"));
        app.back();
        assertTrue(app.current() instanceof MainActivity);
    }

    /** The first-use guide over the current screen, if one shows. */
    private static View guide(AppDriver app) {
        // Looks the guide id up in the current window's decor view, giving null when no such view
        // is present.
        return app.current().getWindow().getDecorView().findViewById(AppDriver.idOf("guide"));
    }

    private static View firstRow(AppDriver app) {
        // The first laid-out child of the list; on the category detail, this is the bill opened
        // for edit and then for delete.
        return ((android.view.ViewGroup) app.find("rv_time_line")).getChildAt(0);
    }
}
