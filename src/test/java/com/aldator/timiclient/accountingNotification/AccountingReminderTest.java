/*
 * Drives the accounting reminder from the personal centre through to the posted notification. A
 * user signs in, confirms a reminder time in the wheel picker, and the reminder service is started
 * with the device clock set one minute before that time and then at it. Only the run at the picked
 * minute is expected to post, and tapping the notification must open the splash screen, which
 * leads on to the main screen. The clock is moved by changing the JVM's default time zone, which
 * restoreZone puts back after each test.
 */
package com.aldator.timiclient.accountingNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.settings.CenterSteps;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.SplashActivity;
import com.aldator.timiclient.ui.view.WheelView;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The reminder time picked in the personal centre; the reminder service posts its
 * notification at that minute; tapping it opens the app from the splash.
 */
public class AccountingReminderTest extends AppTestBase {
    /**
     * The zone in force when the test instance was made, restored afterwards because clockAt
     * changes the JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the device's clock (its time zone) at this minute of the day, 20 s into it. */
    private static void clockAt(int minuteOfDay) {
        long now = System.currentTimeMillis();
        // Milliseconds since midnight UTC.
        long utcMs = now % 86_400_000L;
        // Chosen so that local time, UTC plus offset, lands on the wanted minute plus 20 s. For
        // example, at 10:00 UTC (36,000,000 ms) with 21:29 wanted (1289 min), the offset is
        // 77,340,000 + 20,000 − 36,000,000 = 41,360,000 ms. It stays within a day either side, so
        // the int cast fits.
        long offset = minuteOfDay * 60_000L + 20_000L - utcMs;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "device"));
    }

    /**
     * Starts the service and returns every notification posted so far; settling both before and
     * after the wait lets main-thread work run once the timer thread has checked the clock.
     */
    private static List<Notification> startReminderService(AppDriver app) throws InterruptedException {
        AccountingNotificationService.startService(AppDriver.app());
        app.settle();
        Thread.sleep(1000); // the service checks the clock on its own timer thread at once
        app.settle();
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void reminderPostedAtThePickedMinuteAndItsTapOpensTheApp() throws Exception {
        server.addUser("13800000301", CenterSteps.PASSWORD);
        AppDriver app = CenterSteps.signInFromMyCenter(startToMain(), "13800000301");
        CenterSteps.openMyCenter(app);
        // The reminder stays off until a time is confirmed in the picker.
        assertFalse(((CheckBox) app.find("cb_accounting_notification")).isChecked());

        // closing the picker without "finish" keeps the reminder off
        app.click("vg_account_notify").click("iv_cancel");
        assertFalse(((CheckBox) app.find("cb_accounting_notification")).isChecked());

        app.click("vg_account_notify");
        ((WheelView) app.find("wv_minute")).setCurrentItem(606); // the minute wheel turned to 30
        app.click("tv_finish");
        assertTrue(((CheckBox) app.find("cb_accounting_notification")).isChecked());
        assertEquals("提醒时间\t21:30", ((TextView) app.find("tv_accounting_notification_time")).getText().toString());

        clockAt(21 * 60 + 29);
        // One minute before the confirmed 21:30, the service posts nothing.
        assertTrue(startReminderService(app).isEmpty());

        clockAt(21 * 60 + 30);
        // At the confirmed minute, exactly one notification is posted.
        List<Notification> posted = startReminderService(app);
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals("my_channel_01", reminder.getChannelId());
        assertEquals("Timi时光记账", shadowOf(reminder).getContentTitle().toString());

        // Sends the notification's pending intent as a tap would; idling the main looper lets the
        // started activity be recorded.
        reminder.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(AppDriver.app()).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // Six seconds give the splash screen time to move on to the main screen.
        app.run(Duration.ofSeconds(6));
        assertTrue(app.current() instanceof MainActivity);
    }
}
