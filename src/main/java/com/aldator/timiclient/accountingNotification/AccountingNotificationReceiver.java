/*
 * Handles a tap on the accounting reminder by recording it for analytics and restarting the app at
 * SplashActivity in a new task.
 */
package com.aldator.timiclient.accountingNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.ui.SplashActivity;

public class AccountingNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsReporter.reportReminderClick(context);
        Intent in = new Intent(context, SplashActivity.class);
        // CLEAR_TASK only has an effect together with NEW_TASK, which is also required to start an
        // activity from a receiver.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
}
