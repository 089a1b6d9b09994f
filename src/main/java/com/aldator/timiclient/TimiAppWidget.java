/*
 * Home-screen widget that shows the app name, the current book's name, and today's and yesterday's
 * income and expense. updateWidget asks BillManager for four sums over day windows from DateUtils,
 * fills a RemoteViews, and wires a tap that opens SplashActivity. It then pushes the views to one
 * widget id. This runs for each id on the system's onUpdate, and for every placed instance of this
 * provider when a broadcast with action "widgetUpdate" arrives.
 */
package com.aldator.timiclient;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.SplashActivity;
import com.aldator.timiclient.utils.DateUtils;

/**
 * Implementation of App Widget functionality.
 */
public class TimiAppWidget extends AppWidgetProvider {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        String text = context.getString(R.string.app_name);


        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.timi_app_widget);

        // Today's sums run from todayBegin up to now. Yesterday's run from yesTodayBegin up to
        // todayBegin, so the two windows share a boundary and do not overlap.
        long todayBegin = DateUtils.getDayStartMillis(0);
        long yesTodayBegin = DateUtils.getDayStartMillis(-1);

        // Sums come back as boxed Double and may be null; a null sum is shown as "0.00" below.
        Double income = BillManager.getInstance().sumIncome(todayBegin, System.currentTimeMillis());
        Double expense = BillManager.getInstance().sumExpense(todayBegin, System.currentTimeMillis());
        Double yesExpense = BillManager.getInstance().sumExpense(yesTodayBegin, todayBegin);
        Double yesIncome = BillManager.getInstance().sumIncome(yesTodayBegin, todayBegin);

        // Reads the current book id and resolves its display name in one pass on each refresh.
        String currentBookName = BookService.getInstance().getBookName(BookService.getInstance().getCurrentBookId());


        views.setTextViewText(R.id.appwidget_text, text);
        views.setTextViewText(R.id.appwidget_bookname, currentBookName);

        views.setTextViewText(R.id.appwidget_text_income_yesterday, yesIncome != null ? formatAmount(yesIncome) : "0.00");
        views.setTextViewText(R.id.appwidget_text_income_today,income != null ? formatAmount(income) : "0.00");

        views.setTextViewText(R.id.appwidget_text_expenses_yesterday,yesExpense != null ? formatAmount(yesExpense) : "0.00");
        views.setTextViewText(R.id.appwidget_text_expenses_today,expense != null ? formatAmount(expense) : "0.00");

        // 点击
        Intent clickIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is added because the activity starts from outside any existing task.
        // FLAG_IMMUTABLE stops the holder of the PendingIntent from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 200, clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.appwidget_click, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static String formatAmount(double amount) {
        return String.format("", amount);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refreshes each id the system passes in.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction() ;

        if (action.equals("widgetUpdate")){
            AppWidgetManager mgr= AppWidgetManager.getInstance(context);
            // Looks up every placed instance of this provider, so one custom broadcast refreshes
            // them all.
            int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, TimiAppWidget.class));
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, mgr, appWidgetId);
            }
        }
        // super.onReceive still dispatches the standard widget actions, such as the system update
        // to onUpdate, so the custom action is handled alongside them.
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
