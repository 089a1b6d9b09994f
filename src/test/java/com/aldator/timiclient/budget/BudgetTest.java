package com.aldator.timiclient.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.LedgerSteps;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.BookCategoryBudget;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The book budget set from the overview, a category budget, the settlement day, and the
 * budget popup after a bill, once per tier.
 */
public class BudgetTest extends AppTestBase {

    @Test
    public void budgetsAreSetAndTheBudgetPopupFollowsTheSpending() {
        server.addUser("13800000009", "abc123");
        AppDriver app = startToMain();
        LedgerSteps.signIn(app, "13800000009", "abc123");
        app.click("iv_statistics");
        assertEquals("未设置预算", ((TextView) app.find("tv_budget")).getText().toString());
        app.click("vg_budget");
        assertTrue(app.current() instanceof SetBudgetActivity);

        // A budget of 0 is refused and the dialog stays; 1000 is taken.
        app.click("vg_budget");
        app.type("et_input", "0").click("bt_ok");
        assertEquals("预算金额必须大于 0", ShadowToast.getTextOfLatestToast());
        app.type("et_input", "1000").click("bt_ok");
        assertEquals("1000.00", ((TextView) app.find("tv_budget")).getText().toString());
        assertEquals(1000, BookService.getInstance().getCurrentBookBudget(), 0);

        // A category budget for 用餐, set and shown on its row.
        app.click("vg_category_budget");
        LedgerSteps.clickText(app, "tv_name", "用餐");
        app.type("et_input", "300").click("bt_ok");
        assertEquals(300, budgetOf(2), 0);
        assertEquals("预算300.00", textNear(app, "用餐"));
        app.back();
        app.back();
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("预算 1000.00元  剩余 1000.00元", ((TextView) app.find("tv_budget")).getText().toString());

        // The first bill to reach the server brings the first-bill popup; then spending reaching
        // the budget shows one popup per tier reached.
        LedgerSteps.recordBill(app, false, "用餐", "1100", null);
        assertEquals("撒花～完成了第1笔记账", popupTitle(app));
        app.click("rl_dialog_container");
        LedgerSteps.recordBill(app, false, "交通", "10", null);
        assertEquals("本月支出已达到1110.00元", popupTitle(app));
        assertEquals("哎呀！已经达到预算100%了", ((TextView) app.find("tv_pop_desc")).getText().toString());
        // Its "查看统计" leads to the overview page (timi://overview).
        app.click("fl_pop_content");
        assertEquals(2, ((android.support.v4.view.ViewPager) app.find("vp")).getCurrentItem());
        LedgerSteps.recordBill(app, false, "交通", "200", null);
        assertEquals("本月支出已达到1310.00元", popupTitle(app));
        assertEquals("注意！已经超过预算20%了", ((TextView) app.find("tv_pop_desc")).getText().toString());
        app.click("rl_dialog_container");
        // The tier already shown stays quiet.
        LedgerSteps.recordBill(app, false, "交通", "10", null);
        assertNull(popupTitle(app));

        // The overview's budget card; then the settlement day, the 5th, starts the overview's period.
        BillScreens.changePage(app, 2);
        Calendar today = Calendar.getInstance();
        int days = today.get(Calendar.DAY_OF_MONTH);
        int monthDays = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals("预算 1000.00元  剩余 -320.00元", ((TextView) app.find("tv_budget")).getText().toString());
        assertEquals(String.format("日均预算 %.2f元  日均支出 %.2f元  剩余%d天", 1000.0 / monthDays, 1320.0 / days,
                monthDays - days), ((TextView) app.find("tv_budget_desc")).getText().toString());
        app.click("vg_budget");
        LedgerSteps.clickText(app, "tv", "05日");
        app.run(java.time.Duration.ofSeconds(2));
        assertEquals(5, BookService.getInstance().getCurrentBudgetTimeDay());
        app.back();
        Calendar start = Calendar.getInstance();
        if (start.get(Calendar.DAY_OF_MONTH) < 5) {
            start.add(Calendar.MONTH, -1);
        }
        String period = ((TextView) app.find("tv_period")).getText().toString();
        assertTrue(period, period.startsWith(String.format("%02d月05日", start.get(Calendar.MONTH) + 1)));
        // Opened again, the day picker is scrolled to the 5th, in the middle.
        app.click("vg_budget").run(java.time.Duration.ofSeconds(2));
        android.support.v7.widget.RecyclerView dayPicker = (android.support.v7.widget.RecyclerView) app.find("rv");
        View fifth = BillScreens.rowWithText(app, "rv", "05日");
        assertTrue(fifth != null && Math.abs(fifth.getLeft() + fifth.getRight() - dayPicker.getWidth()) < fifth.getWidth());
    }

    private static double budgetOf(int typeValue) {
        for (BookCategoryBudget b : BillManager.getInstance().getCategoryBudgets(BookService.getInstance().getCurrentBookId())) {
            if (b.categoryTypeValue == typeValue) {
                return b.value;
            }
        }
        return 0;
    }

    /** The budget text of the category budget row named name. */
    private static String textNear(AppDriver app, String name) {
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) app.find("rv");
        int nameId = AppDriver.idOf("tv_name");
        int budgetId = AppDriver.idOf("tv_budget");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (name.equals(((TextView) r.findViewById(nameId)).getText().toString())) {
                return ((TextView) r.findViewById(budgetId)).getText().toString();
            }
        }
        return null;
    }

    private static String popupTitle(AppDriver app) {
        app.run(java.time.Duration.ofSeconds(2));
        TextView title = (TextView) app.find("tv_pop_title");
        return title == null ? null : title.getText().toString();
    }
}
