package com.aldator.timiclient;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.view.BookView;

import java.time.Duration;
import java.util.Calendar;

/**
 * Steps through the app's own screens that the ledger tests (books, categories, analysis, budgets,
 * last-period bill, export) share: signing in with a password and recording a bill on the
 * accounting screen, with its category, amount and date picked as a user would.
 */
public final class LedgerSteps {
    private LedgerSteps() {
    }

    /** From the main screen while signed out: the drawer's bank entry opens the login form. */
    public static void signIn(AppDriver app, String mobile, String password) {
        ((MainActivity) app.current()).changePage(0);
        app.settle();
        app.click("ll_bank_financial");
        app.type("et_username", mobile).type("et_password", password);
        app.click("ll_agree");
        app.click("btn_login");
        app.run(Duration.ofSeconds(5));
        ((MainActivity) app.current()).changePage(1);
        app.settle();
    }

    /**
     * Records one bill from the timeline's plus button: the income or expense tab, the category by
     * its shown name, the amount typed on the keypad, and the day (null keeps today) picked in the
     * calendar, which can only go back in time.
     */
    public static void recordBill(AppDriver app, boolean income, String category, String amount, Calendar day) {
        ((MainActivity) app.current()).changePage(1);
        app.settle();
        app.click("roundProgressBar");
        app.click(income ? "tv_income" : "tv_outcome");
        clickText(app, "tv_type_name", category);
        for (char c : amount.toCharArray()) {
            app.click(c == '.' ? "btn_dot" : "btn_num" + c);
        }
        if (day != null) {
            pickDay(app, day);
        }
        app.click("btn_ok");
        app.run(Duration.ofSeconds(2));
    }

    /**
     * Adds a book from the drawer's last tile: its name, the first cover colour and the currency
     * picked from the dialog's list (whose rate then fills in). The new book becomes current.
     */
    public static void addBook(AppDriver app, String name, String currency) {
        ((MainActivity) app.current()).changePage(0);
        app.settle();
        RecyclerView books = (RecyclerView) app.find("gv_books");
        for (int i = 0; i < books.getChildCount(); i++) {
            BookView v = (BookView) books.getChildAt(i);
            if (v.get().finished) {
                v.performClick();
            }
        }
        app.settle();
        app.type("nameEt", name);
        app.click("ccv0");
        app.click("currencyVg");
        clickText(app, "abbrTv", currency);
        app.click("okTv");
        app.run(Duration.ofSeconds(1));
    }

    /** Opens the bill's calendar, goes back to the month of day and taps that day's cell. */
    public static void pickDay(AppDriver app, Calendar day) {
        app.click("tv_createtime");
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        for (int i = 0; i < months; i++) {
            app.click("tv_pre_month");
        }
        View calendar = app.find("calendar_view");
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int leading = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7;
        int rows = (leading + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        float cellWidth = (calendar.getWidth() - calendar.getPaddingLeft() - calendar.getPaddingRight()) / 7f;
        float cellHeight = (calendar.getHeight() - calendar.getPaddingTop() - calendar.getPaddingBottom()) / (rows + 0.5f);
        int index = leading + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = calendar.getPaddingLeft() + (index % 7 + 0.5f) * cellWidth;
        float y = calendar.getPaddingTop() + cellHeight / 2 + (index / 7 + 0.5f) * cellHeight;
        tap(calendar, x, y);
        app.settle();
    }

    /** A finger down and up at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Clicks the row or cell that holds the text view idName showing text (on any pager page). */
    public static void clickText(AppDriver app, String idName, String text) {
        View target = null;
        int id = AppDriver.app().getResources().getIdentifier(idName, "id", AppDriver.app().getPackageName());
        for (View root : AppDriver.windows()) {
            View found = findText(root, id, text);
            if (found != null) {
                target = found;
            }
        }
        if (target == null) {
            throw new IllegalStateException("no " + idName + " \"" + text + "\" on\n" + app.dump());
        }
        View clickable = target;
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        app.settle();
    }

    private static View findText(View v, int id, String text) {
        if (v.getId() == id && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
