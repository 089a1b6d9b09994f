/*
 * Records three bills in the current book and searches them by keyword, covering the blank,
 * no-match and matching cases and where a result leads. The 12 bill matches only by its category,
 * the 30 bill only by its remark, and the 20 bill by both.
 */
package com.aldator.timiclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.BillScreens;
import com.aldator.timiclient.R;
import com.aldator.timiclient.dailyBill.DailyBillActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Searching the current book's bills by remark, then by category name. */
public class SearchTest extends AppTestBase {

    /**
     * Collects the amount text of each result row currently attached to the list. Children without
     * the amount view are skipped, and rows that are not laid out are not seen.
     */
    private static List<String> resultAmounts(AppDriver app) {
        RecyclerView list = (RecyclerView) app.find("search_recyclerview");
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView amount = (TextView) list.getChildAt(i).findViewById(R.id.search_item_tv_amount);
            if (amount != null) {
                amounts.add(amount.getText().toString());
            }
        }
        return amounts;
    }

    @Test
    public void remarkMatchesComeFirstThenCategoryMatchesOnceEachAndOpenTheirDay() {
        AppDriver app = startToMain();
        BillScreens.recordBill(app, false, "12", "用餐");
        // Each manual bill opens the keypad from roundProgressBar, enters the amount, picks a
        // category, adds a remark and confirms, with pauses for the screens to settle.
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        BillScreens.pressKeys(app, "30");
        BillScreens.clickText(app, "交通");
        app.run(Duration.ofSeconds(1));
        BillScreens.addRemark(app, "用餐后打车");
        app.click("btn_ok").run(Duration.ofSeconds(2));
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        BillScreens.pressKeys(app, "20");
        BillScreens.clickText(app, "用餐");
        app.run(Duration.ofSeconds(1));
        BillScreens.addRemark(app, "用餐");
        app.click("btn_ok").run(Duration.ofSeconds(2));

        app.click("rl_search");
        assertTrue(app.current() instanceof SearchActivity);
        // search_tv_cancel acts as the search button here, and a keyword made only of spaces is
        // rejected with the empty-keyword toast.
        app.type("search_et_box", "  ");
        app.click("search_tv_cancel");
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());

        app.type("search_et_box", "房租");
        app.click("search_tv_cancel").run(Duration.ofSeconds(1));
        assertEquals("无此查询结果，请试试其他关键词搜索",
                ((TextView) app.find("search_empty_view")).getText().toString());
        // With no results, the list view is gone from the layout and only the empty view's message
        // remains.
        assertNull(app.find("search_recyclerview"));

        app.type("search_et_box", "用餐");
        app.click("search_tv_cancel").run(Duration.ofSeconds(1));
        List<String> amounts = resultAmounts(app);
        // Remark matches (20, 30) come before the category-only match (12). The 20 bill matches
        // both ways but is listed once.
        assertEquals("[¥20.00, ¥30.00, ¥12.00]", amounts.toString());

        View first = ((RecyclerView) app.find("search_recyclerview")).getChildAt(1);
        first.performClick();
        app.run(Duration.ofSeconds(1));
        assertTrue(app.current() instanceof DailyBillActivity);
        // All three bills were recorded on the same day, so the day screen opened from a result
        // shows that day's paid total, 12 + 30 + 20 = 62.00.
        assertEquals("62.00元", ((TextView) app.find("tv_book1_pay")).getText().toString());
    }

}
