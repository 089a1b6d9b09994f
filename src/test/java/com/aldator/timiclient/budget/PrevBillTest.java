package com.aldator.timiclient.budget;

import static com.aldator.timiclient.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.LedgerSteps;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.service.UserSession;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A book with a budget and spending on at least 15 days of the last period gets its
 * last-period bill: a message at the next start, a notification from the service (which runs at
 * once before 16:00 UTC), both opening the period summary.
 */
public class PrevBillTest extends AppTestBase {

    @Test
    public void aBudgetedBookWithFifteenDaysOfSpendingGetsItsLastPeriodBill() {
        server.addUser("13800000010", "abc123");
        AppDriver app = startToMain();
        LedgerSteps.signIn(app, "13800000010", "abc123");
        app.click("iv_statistics");
        app.click("vg_budget");
        app.click("vg_budget");
        app.type("et_input", "1000").click("bt_ok");
        app.click("vg_category_budget");
        LedgerSteps.clickText(app, "tv_name", "用餐");
        app.type("et_input", "250").click("bt_ok");
        app.back().back();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        LedgerSteps.recordBill(app, true, "工资", "1000", day);
        for (int d = 1; d <= 14; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            LedgerSteps.recordBill(app, false, "用餐", "20", day);
        }
        day.set(Calendar.DAY_OF_MONTH, 2);
        LedgerSteps.recordBill(app, false, "交通", "100", day);

        // 14 days of spending are too few: the next start saves no message.
        app = restart(app);
        assertTrue(NewsDao.getPrevBills(AppDriver.app(), UserSession.getInstance().getUserId()).isEmpty());

        day.set(Calendar.DAY_OF_MONTH, 15);
        LedgerSteps.recordBill(app, false, "用餐", "20", day);
        PrevBillService.startService(app.current());
        app.settle();
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        if (Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 16) {
            assertEquals(1, posted.size());
            assertEquals("新的记账周期开始了, 猜猜看花了多少钱, 快去看看上月账单吧～",
                    shadowOf(posted.get(0)).getContentText().toString());
            Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
            app.start(tap);
            assertLastPeriodBill(app);
            app.back();
        } else {
            // After 16:00 UTC the service waits for the next midnight.
            assertTrue(posted.isEmpty());
        }

        // The message centre holds the bill from the next start on.
        app = restart(app);
        app.click("vg_news");
        LedgerSteps.clickText(app, "tv_title", "【日常账本】上月账单已出，快来看看吧～");
        assertLastPeriodBill(app);
    }

    /** The next start: the app left for the launcher, then opened anew (a new main screen). */
    private static AppDriver restart(AppDriver app) {
        app.toBackground();
        return AppDriver.launch().run(java.time.Duration.ofSeconds(6));
    }

    /** Last month: 1000 earned, 15 x 20 on meals and 100 on transport spent, budget 1000. */
    private static void assertLastPeriodBill(AppDriver app) {
        assertTrue(app.current() instanceof PrevBillActivity);
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        int month = first.get(Calendar.MONTH) + 1;
        int lastDay = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(String.format("%d月1日-%d月%d日", month, month, lastDay), app.text("tv_time"));
        assertEquals("1000.00", app.text("tv_income_value"));
        assertEquals("400.00", app.text("tv_outcome_value"));
        assertEquals("600.00", app.text("tv_xcome_value"));
        assertEquals("结余尚可, 努力保持并继续加油哦!", app.text("tv_desc"));
        assertEquals("预算", app.text("tv_cv_title_0"));
        assertEquals("1000.00", app.text("tv_cv_0"));
        assertEquals("400.00", app.text("tv_cv_1"));
        assertEquals("节约", app.text("tv_cv_title_2"));
        assertEquals("600.00", app.text("tv_cv_2"));
        assertEquals("用餐", text(app.find("vi_0"), "tv_left"));
        assertEquals("300.00", text(app.find("vi_0"), "tv_right"));
        assertEquals("交通", text(app.find("vi_1"), "tv_left"));
        assertEquals("100.00", text(app.find("vi_1"), "tv_right"));
        assertTrue(app.find("vi_2") == null);
        // The category budget of meals (250) was overspent by 50.
        assertEquals("用餐 50.00", text(app.find("vg_budget_bar"), "tv"));
    }

}
