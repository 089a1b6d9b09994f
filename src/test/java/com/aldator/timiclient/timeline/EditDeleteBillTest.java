/*
 * Records two bills, then edits and deletes them through the buttons revealed by tapping a
 * timeline row's icon. Edit reopens AccountingActivity on the same bill, whose id is kept. The
 * changed type, amount and day are checked through BillManager.getItemById and the header totals.
 * Delete first offers cancel or confirm, and only confirm removes the bill from storage, the list
 * and the income total.
 */
package com.aldator.timiclient.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.R;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.utils.DateUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** A timeline row's icon shows edit and delete. */
public class EditDeleteBillTest extends AppTestBase {

    private static List<Item> bills() {
        // Bills of the current book, newest first; the false flag is passed through as it stands.
        return BillManager.getInstance().getBookItems(BookService.getInstance().getCurrentBookId(), false);
    }

    /** Taps the row's icon, then one of the buttons it shows. */
    private static void tapRowButton(AppDriver app, String rowText, int button) {
        View row = BillScreens.rowWithText(app, "rv_time_line", rowText);
        // The icon tap reveals the row's buttons; the one second lets them show before the check.
        row.findViewById(R.id.type_image).performClick();
        app.run(Duration.ofSeconds(1));
        // Fails here if the icon did not reveal the wanted button, before the click is attempted.
        assertTrue(row.findViewById(button).isShown());
        row.findViewById(button).performClick();
        app.settle();
    }

    @Test
    public void editChangesTheSameBillAndDeleteRemovesItOnlyOnConfirm() {
        AppDriver app = startToMain();
        // The boolean is passed as it stands: first 12 with remark 用餐, then 50 with none, so index
        // 1 below is the meal bill.
        BillScreens.recordBill(app, false, "12", "用餐");
        BillScreens.recordBill(app, true, "50", null);
        long mealId = bills().get(1).getID();

        tapRowButton(app, "用餐", R.id.btn_edit);
        app.run(Duration.ofSeconds(1));
        assertTrue(app.current() instanceof AccountingActivity);
        // The edit screen opens preloaded with the bill's 12.00.
        assertEquals("￥12.00", ((TextView) app.find("tv_money")).getText().toString());
        // Keys 2 and 0 then the 交通 type; the saved 20 shows the keys replace the 12 rather than
        // extend it.
        BillScreens.pressKeys(app, "20");
        BillScreens.clickText(app, "交通");
        app.run(Duration.ofSeconds(1));
        app.click("btn_ok").run(Duration.ofSeconds(2));

        List<Item> bills = bills();
        assertEquals(2, bills.size());
        Item edited = BillManager.getInstance().getItemById(mealId);
        assertEquals("交通", edited.getItemTypeName());
        assertEquals(20, edited.getItemMoney(), 0);
        assertNotNull(BillScreens.rowWithText(app, "rv_time_line", "交通"));
        // The pay total is 20.00, not 32.00: the edit changed the bill instead of adding one.
        assertEquals("20.00", ((TextView) app.find("tv_book1_pay")).getText().toString());

        // Moving it to another day rewrites its day; it stays the same bill.
        long createdAt = edited.getItemCreate();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        tapRowButton(app, "交通", R.id.btn_edit);
        app.run(Duration.ofSeconds(1));
        app.click("tv_createtime");
        BillScreens.pickDate(app, yesterday);
        app.click("btn_ok").run(Duration.ofSeconds(2));
        Item moved = BillManager.getInstance().getItemById(mealId);
        // Same id, new day: the stored day is yesterday's formatted date.
        assertEquals(DateUtils.formatDay(yesterday.getTimeInMillis()), moved.getItemCreateYMD());
        // Created time moves back 86,400,000 ms, within an hour either way; e.g. 10:00 today
        // becomes about 10:00 yesterday.
        assertEquals(createdAt - 24 * 3600 * 1000L, moved.getItemCreate(), 3600 * 1000L);
        // A date chosen in the picker marks the bill as custom-dated.
        assertTrue(moved.isCustomDate());
        assertEquals(20, moved.getItemMoney(), 0);

        // Delete the income: cancel keeps it, confirm removes it.
        long incomeId = bills.get(0).getID();
        tapRowButton(app, "50.00", R.id.btn_delete);
        // Cancel closes the confirmation and the bill is still found by id.
        app.click("view_cancel").run(Duration.ofSeconds(1));
        assertNotNull(BillManager.getInstance().getItemById(incomeId));
        tapRowButton(app, "50.00", R.id.btn_delete);
        app.click("view_confirm").run(Duration.ofSeconds(2));
        assertNull(BillManager.getInstance().getItemById(incomeId));
        assertEquals(1, bills().size());
        assertNull(BillScreens.rowWithText(app, "rv_time_line", "50.00"));
        // With the only income gone, the header's income total drops to 0.00.
        assertEquals("0.00", ((TextView) app.find("tv_book1_income")).getText().toString());
    }
}
