package com.aldator.timiclient;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldator.timiclient.login.SignInSteps;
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
        BillScreens.changePage(app, 0);
        app.click("ll_bank_financial");
        SignInSteps.signIn(app, mobile, password).run(Duration.ofSeconds(2));
        BillScreens.changePage(app, 1);
    }

    /**
     * Records one bill from the timeline's plus button: the income or expense tab, the category by
     * its shown name, the amount typed on the keypad, and the day (null keeps today) picked in the
     * calendar, which can only go back in time.
     */
    public static void recordBill(AppDriver app, boolean income, String category, String amount, Calendar day) {
        BillScreens.changePage(app, 1);
        app.click("roundProgressBar");
        app.click(income ? "tv_income" : "tv_outcome");
        clickText(app, "tv_type_name", category);
        BillScreens.pressKeys(app, amount);
        if (day != null) {
            app.click("tv_createtime");
            BillScreens.pickDate(app, day);
        }
        app.click("btn_ok");
        app.run(Duration.ofSeconds(2));
    }

    /**
     * Adds a book from the drawer's last tile: its name, the first cover colour and the currency
     * picked from the dialog's list (whose rate then fills in). The new book becomes current.
     */
    public static void addBook(AppDriver app, String name, String currency) {
        BillScreens.changePage(app, 0);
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

    /** Clicks the row or cell that holds the text view idName showing text (on any pager page). */
    public static void clickText(AppDriver app, String idName, String text) {
        View target = null;
        int id = AppDriver.idOf(idName);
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
