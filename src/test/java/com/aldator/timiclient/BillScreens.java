package com.aldator.timiclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldator.timiclient.ui.MainActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * Steps on the bill screens (timeline, keypad, calendar, remark) for the bill job tests, done the
 * way a person does them: taps and drags on the views the app shows.
 */
public final class BillScreens {
    private BillScreens() {
    }

    /** From the timeline: the circle, the tab, the keys, a category by its name (null: keep), OK. */
    public static void recordBill(AppDriver app, boolean income, String keys, String category) {
        app.click("roundProgressBar").run(Duration.ofSeconds(1));
        app.click(income ? "tv_income" : "tv_outcome");
        pressKeys(app, keys);
        if (category != null) {
            clickText(app, category);
            app.run(Duration.ofSeconds(1));
        }
        app.click("btn_ok").run(Duration.ofSeconds(2));
    }

    /** On the keypad screen: the remark icon, the remark typed, confirmed, back on the keypad. */
    public static void addRemark(AppDriver app, String remark) {
        Activity accounting = app.current();
        app.click("iv_remark").run(Duration.ofSeconds(1));
        Activity screen = app.current();
        app.type("et_remark", remark);
        app.click("tv_confirm");
        returnResult(app, screen, accounting);
    }

    /** Keypad keys: digits, '.', '+', '-', '=' (the OK key while it reads "="), 'C' (AC). */
    public static void pressKeys(AppDriver app, String keys) {
        for (char c : keys.toCharArray()) {
            switch (c) {
                case '.': app.click("btn_dot"); break;
                case '+': app.click("btn_plus"); break;
                case '-': app.click("btn_minus"); break;
                case '=': app.click("btn_ok"); break;
                case 'C': app.click("btn_ac"); break;
                default: app.click("btn_num" + c); break;
            }
        }
    }

    /** Turns the main screen's pager to page (0 books, 1 timeline, 2 overview) and lets the app run. */
    public static AppDriver changePage(AppDriver app, int page) {
        ((MainActivity) app.current()).changePage(page);
        return app.settle();
    }

    /** Drags the timeline list down by the given pixels (the pull-down of the timeline). */
    public static void dragDown(AppDriver app, View list, int pixels) {
        float x = list.getWidth() / 2f;
        float y = 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 10; d <= pixels; d += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y + d, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + pixels + 10, MotionEvent.ACTION_UP, x, y + pixels, 0));
        app.run(Duration.ofSeconds(1));
    }

    /** The shown text view with exactly this text, in the topmost window that has one. */
    public static View findText(String text) {
        List<View> roots = AppDriver.windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text (or the clickable row holding it). */
    public static AppDriver clickText(AppDriver app, String text) {
        View v = findText(text);
        if (v == null) {
            throw new IllegalStateException("no text " + text + " on\n" + app.dump());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return app.settle();
    }

    /** The row of a list (a direct child of the list) that shows this text. */
    public static View rowWithText(AppDriver app, String listId, String text) {
        ViewGroup list = (ViewGroup) app.find(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** In a shown CalendarDialog: pages to the month of day, then taps that day. */
    public static void pickDate(AppDriver app, Calendar day) {
        String month = String.format("%d年%d月", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
        for (int i = 0; i < 24 && !month.equals(((TextView) app.find("tv_year_month")).getText().toString()); i++) {
            Calendar shown = Calendar.getInstance();
            String[] ym = ((TextView) app.find("tv_year_month")).getText().toString().split("[年月]");
            shown.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
            app.click(shown.before(day) ? "tv_next_month" : "tv_pre_month");
        }
        tapDay(app, app.find("calendar_view"), day);
    }

    /** Taps a day on a shown ui.view.CalendarView (Sunday first, half-row title, whole weeks). */
    private static void tapDay(AppDriver app, View calendar, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int lead = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7;
        int rows = (lead + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        int index = lead + day.get(Calendar.DAY_OF_MONTH) - 1;
        float w = (calendar.getWidth() - calendar.getPaddingLeft() - calendar.getPaddingRight()) / 7f;
        float h = (calendar.getHeight() - calendar.getPaddingTop() - calendar.getPaddingBottom()) / (rows + 0.5f);
        float x = calendar.getPaddingLeft() + (index % 7 + 0.5f) * w;
        float y = calendar.getPaddingTop() + h / 2 + (index / 7 + 0.5f) * h;
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }

    /**
     * Hands the result a finished screen set to the screen that started it for a result, as
     * Android does (Robolectric's controllers leave that to the test).
     */
    public static void returnResult(AppDriver app, Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        app.settle();
    }

    /** The latest request for a result with this action (camera, album...) sent to an app outside. */
    public static Intent requestedOutside(Activity caller, String action) {
        Intent found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                found = next.intent;
            }
        }
        if (found == null) {
            throw new IllegalStateException("no request for " + action);
        }
        return found;
    }

    /**
     * Lays out shared storage as on a device: mounted, with the public Pictures folder (where
     * AppConfig.imageDir lies) inside the external storage root the FileProvider hands out.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(AppConfig.imageDir).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }
}
