/*
 * Checks the daily budget-settlement alarm end to end: a book with the alert on is posted to the
 * server as if from another device and pulled down by a sync, then the scheduled alarm is fired
 * with the device clock moved first to 22:01 and then to 12:01. alarm() asserts there is exactly
 * one daily alarm aimed at AlarmBReceiver, fires it, and returns every notification posted so far.
 * clockAt replaces the JVM default time zone, so restoreZone has to run after each test to put the
 * captured zone back.
 */
package com.aldator.timiclient.recever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.CenterSteps;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The daily alarm the app sets at its start (a broadcast to AlarmBReceiver) starts
 * AlarmService in business hours, which notifies each book the server marks for a budget alert.
 */
public class SettlementAlertTest extends AppTestBase {
    /**
     * Captured when the test instance is built, before any clockAt call changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void clockAt(int hour) {
        // utcMs is the milliseconds since UTC midnight; offset = hour*3,600,000 + 60,000 − utcMs
        // makes local time hour:01. At 10:00 UTC (36,000,000) with hour 12, the offset is
        // 7,260,000, and 36,000,000 + 7,260,000 = 43,260,000, which is 12:01.
        long utcMs = System.currentTimeMillis() % 86_400_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3_600_000L + 60_000L - utcMs), "device"));
    }

    /** Another device of the same user adds a book with the budget alert on (POST book/operation). */
    private static void bookFromAnotherDevice(String name) throws Exception {
        long yearAgo = System.currentTimeMillis() - 365L * 86_400_000L;
        // isBudgetAlert 1 is what marks this book for the alert that the notification text names.
        String body = "[{\"globalId\":987654321,\"bookName\":\"" + name + "\",\"bookType\":1,\"bookCreate\":" + yearAgo
                + ",\"budget\":100000,\"isBudgetAlert\":1,\"budgetTimeDay\":1,\"currency\":\"CNY\"}]";
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/bill/V4/book/operation").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The header needs the session's token, so the user must be signed in before this call.
        c.setRequestProperty("Auth-Token", "3:" + UserSession.getInstance().getAuthToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static List<Notification> alarm(AppDriver app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm must be scheduled, the one set at app start.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertEquals(AlarmBReceiver.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
        // fireAlarm sends the pending broadcast; settle lets the receiver and the service run
        // before notifications are read.
        alarms.fireAlarm(daily);
        app.settle();
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns all notifications so far, not just new ones, so the 12:01 count of one relies on
        // the 22:01 firing posting none.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void alarmInBusinessHoursNotifiesTheAlertBook() throws Exception {
        server.addUser("13800000401", CenterSteps.PASSWORD);
        AppDriver app = CenterSteps.signInFromMyCenter(startToMain(), "13800000401");
        bookFromAnotherDevice("出差账本");
        // The sync brings the server-side book onto this device before the alarm fires.
        CenterSteps.openMyCenter(app).click("ll_sync").run(Duration.ofSeconds(3));

        clockAt(22);
        // 22:01 falls outside business hours, so nothing is posted.
        assertTrue(alarm(app).isEmpty());

        clockAt(12);
        List<Notification> posted = alarm(app);
        assertEquals(1, posted.size());
        assertEquals("您的账本'出差账本'结算日到啦~", shadowOf(posted.get(0)).getContentText().toString());
    }
}
