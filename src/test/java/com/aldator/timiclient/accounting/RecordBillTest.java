/*
 * Drives the accounting screen end to end under Robolectric, entering bills through the keypad and
 * reading the stored items back from the bill manager for the current book. The first test records
 * an expense from the ring and an income from the timeline's pull-down. It then checks the book
 * totals, a timeline row, the ring's data and the widget broadcast sent on saving. The second test
 * tries amounts, dates, remarks and category names the screen refuses, then saves one corrected
 * bill. It expects the book to hold no bills before that save.
 */
package com.aldator.timiclient.accounting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.R;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.ItemRemarkActivity;
import com.aldator.timiclient.ui.view.RoundView;
import com.aldator.timiclient.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Recording bills from the timeline through the keypad. */
public class RecordBillTest extends AppTestBase {

    /**
     * Reads the current book's bills straight from the bill manager, bypassing the screens; the
     * first test expects the newest first, since the income entered second comes back at index 0.
     */
    private static List<Item> bills() {
        return BillManager.getInstance().getBookItems(BookService.getInstance().getCurrentBookId(), false);
    }

    @Test
    public void billsFromCircleAndPullDownShowOnTimelineTotalsRingAndReachTheWidget() {
        AppDriver app = startToMain();

        // An expense through the circle: 12.5 as "10 + 2.5 =", category 用餐.
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        // The keypad evaluates the expression as typed: 10 + 2.5 gives 12.5, which the money field
        // shows as ￥12.50.
        BillScreens.pressKeys(app, "10+2.5=");
        BillScreens.clickText(app, "用餐");
        app.run(Duration.ofSeconds(1));
        assertEquals("￥12.50", app.text("tv_money"));
        // The broadcast count is taken just before OK, so exactly one new intent, the one at index
        // sent, can be checked as the widget update.
        int sent = shadowOf(AppDriver.app()).getBroadcastIntents().size();
        app.find("btn_ok").performClick();
        List<Intent> broadcasts = shadowOf(AppDriver.app()).getBroadcastIntents();
        assertEquals(sent + 1, broadcasts.size());
        Intent widget = broadcasts.get(sent);
        assertEquals("widgetUpdate", widget.getAction());
        assertEquals("com.aldator.timiclient.TimiAppWidget", widget.getComponent().getClassName());
        app.run(Duration.ofSeconds(2));

        // An income through the timeline's pull-down.
        BillScreens.dragDown(app, app.find("rv_time_line"), 600);
        // Pulling the timeline down 600 px opens the accounting screen without going through the
        // ring.
        assertTrue(app.current() instanceof AccountingActivity);
        // tv_income switches the entry to income, so the 50 typed next is stored as an income.
        app.click("tv_income");
        BillScreens.pressKeys(app, "50");
        app.click("btn_ok").run(Duration.ofSeconds(2));

        List<Item> bills = bills();
        assertEquals(2, bills.size());
        // Income items carry a type of zero or less and expenses a positive one, which is how the
        // two are told apart here.
        Item income = bills.get(0);
        Item expense = bills.get(1);
        assertEquals(50, income.getItemMoney(), 0);
        assertTrue(income.getItemType() <= 0);
        assertEquals("用餐", expense.getItemTypeName());
        assertEquals(12.5, expense.getItemMoney(), 0);
        assertTrue(expense.getItemType() > 0);

        assertEquals("50.00", app.text("tv_book1_income"));
        assertEquals("12.50", app.text("tv_book1_pay"));
        View expenseRow = BillScreens.rowWithText(app, "rv_time_line", "用餐");
        assertEquals("12.50", ((TextView) expenseRow.findViewById(R.id.tv_money)).getText().toString());
        // The ring's data holds income first and expense second: {50, 12.5}.
        double[] ring = ((RoundView) app.find("roundProgressBar")).getData();
        assertArrayEquals(new double[] {50, 12.5}, ring, 0.001);
        // Clicking the book name switches it to the balance: 50 − 12.50 = 37.50.
        app.click("tv_bookName");
        assertEquals("余额 37.50", app.text("tv_bookName"));
    }

    @Test
    public void mistakesTheScreensCheckAreRefusedAndTheCorrectedBillIsSaved() {
        AppDriver app = startToMain();
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        // Kept so later checks can prove that a refused save leaves this same activity in front.
        Activity accounting = app.current();

        // 5 - 9 gives a negative amount: refused, the screen stays.
        BillScreens.pressKeys(app, "5-9=");
        // 5 − 9 = −4; the field shows the negative amount, but OK refuses it with a toast and
        // stores nothing.
        assertEquals("￥-4.00", app.text("tv_money"));
        app.click("btn_ok");
        assertEquals("账目金额需要大于等于O", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() == accounting);
        assertTrue(bills().isEmpty());

        // A date after today is refused by the calendar; yesterday is taken.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        app.click("tv_createtime");
        // The calendar stays open after refusing tomorrow, so the second pick is made in it;
        // accepting yesterday closes it, which is why calendar_view is then not found.
        BillScreens.pickDate(app, tomorrow);
        assertEquals("所选时间超出范围", ShadowToast.getTextOfLatestToast());
        BillScreens.pickDate(app, yesterday);
        assertEquals(null, app.find("calendar_view"));
        assertTrue(app.text("tv_createtime").endsWith(String.format("%d月%d日",
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH))));

        // A remark over 100 characters is refused; a short one comes back to the bill.
        app.click("iv_remark").run(Duration.ofSeconds(1));
        Activity remark = app.current();
        assertTrue(remark instanceof ItemRemarkActivity);
        // Builds 101 copies of one character: a new char array is all '\0', and replace turns each
        // one into that character.
        app.type("et_remark", new String(new char[101]).replace('\0', '长'));
        app.click("tv_confirm");
        assertEquals("备注最大长度为100", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() == remark);
        app.type("et_remark", "打车回家");
        app.click("tv_confirm");
        // Hands the remark screen's result back to the accounting screen, so the remark reaches
        // the bill being entered.
        BillScreens.returnResult(app, remark, accounting);

        // The category's name can be changed for this bill; a blank name keeps the old one.
        app.click("tv_item_type_name");
        // Two spaces count as blank, so the category keeps its default name.
        app.type("et_input", "  ");
        app.click("bt_ok");
        assertEquals("一般", app.text("tv_item_type_name"));
        app.click("tv_item_type_name");
        app.type("et_input", "出租车");
        app.click("bt_ok");
        assertEquals("出租车", app.text("tv_item_type_name"));

        // The keypad keeps at most 7 integer digits and 2 decimals.
        BillScreens.pressKeys(app, "C123456789.456");
        assertEquals("￥1,234,567.45", app.text("tv_money"));
        // Clears again and types 9, so the bill is saved with 9.
        BillScreens.pressKeys(app, "C9");
        app.click("btn_ok").run(Duration.ofSeconds(2));
        List<Item> bills = bills();
        assertEquals(1, bills.size());
        Item bill = bills.get(0);
        assertEquals(9, bill.getItemMoney(), 0);
        assertEquals("打车回家", bill.getRemark());
        assertEquals("出租车", bill.getItemTypeName());
        // The picked day, yesterday, is stored as the bill's date and flagged as a custom date
        // rather than the time of entry.
        assertEquals(DateUtils.formatDay(yesterday.getTimeInMillis()), bill.getItemCreateYMD());
        assertTrue(bill.isCustomDate());
        assertNotNull(BillScreens.rowWithText(app, "rv_time_line", "打车回家"));
    }
}
