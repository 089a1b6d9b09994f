/*
 * Gives screen and button actions fixed event names and routes each one, through a lazily created
 * shared instance, to AnalyticsReporter.trackEventByName with the application object as context.
 * Each static log method only supplies its name, and recordEvent is the one point where they all
 * meet. As a result, every action here goes out with the user and device ids that
 * AnalyticsReporter adds.
 */
package com.aldator.timiclient;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;

public class LocalStatsLogger {

    /**
     * Names new_statistics.csv in the app's internal files directory. new File only builds the
     * path; it does not create the file.
     */
    private File statisticsFile;

    /**
     * The pattern gives 24-hour timestamps to the second.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static LocalStatsLogger instance;

    /**
     * Private, so instances come only from getInstance. Because getFilesDir is called on the
     * context, the context passed in must be non-null.
     */
    private LocalStatsLogger(Context context) {
        statisticsFile = new File(context.getFilesDir(), "new_statistics.csv");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Uses TimiApplication.getInstance() rather than a stored context, so the action is sent with
     * the same user_id and device_id entries as any other trackEventByName call.
     */
    public void recordEvent(String action) {
        AnalyticsReporter.trackEventByName(TimiApplication.getInstance(), action);
    }

    /**
     * TimiApplication.appContext must be set before the first call, because the constructor
     * dereferences it. Later calls return the cached object without reading appContext again.
     */
    public static LocalStatsLogger getInstance() {
        if (instance == null) {
            instance = new LocalStatsLogger(TimiApplication.appContext);
        }
        return instance;
    }

    public static void logIconToBPage() {
        getInstance().recordEvent("icon_to_bpage");
    }

    public static void logMainToNewsCenter() {
        getInstance().recordEvent("main_to_newscenter");
    }

    public static void logSlideToBPage() {
        getInstance().recordEvent("slide_to_bpage");
    }

    public static void logSlideToDaPage() {
        getInstance().recordEvent("slide_to_dapage");
    }

    public static void logShortPressPlus() {
        getInstance().recordEvent("short_press_plus");
    }

    public static void logLongPressPlus() {
        getInstance().recordEvent("long_press_plus");
    }

    public static void logPullDownBill() {
        getInstance().recordEvent("pull_down_bill");
    }

    public static void logEnterBdPage() {
        getInstance().recordEvent("enter_bdpage");
    }

    public static void logMainBillIcon() {
        getInstance().recordEvent("main_bill_icon");
    }

    public static void logBdPageShare() {
        getInstance().recordEvent("bdpage_share");
    }

    public static void logBdPageBillClick() {
        getInstance().recordEvent("bdpage_bill_click");
    }

    public static void logDaPagePie() {
        getInstance().recordEvent("dapage_pie");
    }

    public static void logDaPageBalance() {
        getInstance().recordEvent("dapage_balance");
    }

    public static void logDaPageIncome() {
        getInstance().recordEvent("dapage_income");
    }

    public static void logDaPageOutcome() {
        getInstance().recordEvent("dapage_outcome");
    }

    public static void logDaPageAll() {
        getInstance().recordEvent("dapage_all");
    }

    public static void logBPageSetting() {
        getInstance().recordEvent("bpage_setting");
    }

    /**
     * Sends bpage_credit, the same name as AnalyticsReporter.reportBPageCredit, so both calls are
     * counted as one event.
     */
    public static void logBPageCredit() {
        getInstance().recordEvent("bpage_credit");
    }

    public static void logBPageSynchronize() {
        getInstance().recordEvent("bpage_synchronize");
    }

    public static void logBPageLongPressBook() {
        getInstance().recordEvent("bpage_long_press_book");
    }

    public static void logSettingCredit() {
        getInstance().recordEvent("setting_credit");
    }

    public static void logSettingPersonal() {
        getInstance().recordEvent("setting_personal");
    }

    public static void logSettingAccountSafety() {
        getInstance().recordEvent("setting_account_safety");
    }

    public static void logSettingBillExport() {
        getInstance().recordEvent("setting_bill_export");
    }

    public static void logSettingHelpFeedback() {
        getInstance().recordEvent("setting_help_feedback");
    }

    public static void logSettingShareApp() {
        getInstance().recordEvent("setting_share_app");
    }

    public static void logCreditHow() {
        getInstance().recordEvent("credit_how");
    }

    public static void logCreditMall() {
        getInstance().recordEvent("credit_mall");
    }

    public static void logCreditEvaluateUndo() {
        getInstance().recordEvent("credit_evaluate_undo");
    }

    public static void logCreditEvaluateDone() {
        getInstance().recordEvent("credit_evaluate_done");
    }

    public static void logCreditCreateWishUndo() {
        getInstance().recordEvent("credit_create_wish_undo");
    }

    public static void logCreditCreateWishDone() {
        getInstance().recordEvent("credit_create_wish_done");
    }

    public static void logCreditShareAppUndo() {
        getInstance().recordEvent("credit_share_app_undo");
    }

    public static void logCreditShareAppDone() {
        getInstance().recordEvent("credit_share_app_done");
    }

    public static void logCredit21DaysDone() {
        getInstance().recordEvent("credit_21days_done");
    }

    public static void logCreditMobileUndo() {
        getInstance().recordEvent("credit_mobile_undo");
    }

    public static void logCreditMobileDone() {
        getInstance().recordEvent("credit_mobile_done");
    }

    public static void logAppStart() {
        getInstance().recordEvent("app_start");
    }

    public static void logBillNameModify() {
        getInstance().recordEvent("bill_name_modify");
    }

    public static void logMainBookName() {
        getInstance().recordEvent("main_book_name");
    }

    public static void logDaPageBudget() {
        getInstance().recordEvent("dapage_budget");
    }

    public static void logMainDaIcon() {
        getInstance().recordEvent("main_da_icon");
    }

    /**
     * Event names here are plain literals with no shared constants, so a misspelling produces a
     * new event name rather than a compile error.
     */
    public static void logBillAddRemark() {
        getInstance().recordEvent("bill_add_remark");
    }
}
