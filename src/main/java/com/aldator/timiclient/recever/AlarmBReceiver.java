/*
 * Starts AlarmService on each broadcast it gets, but only when DateUtils.isBusinessHours accepts
 * the current wall-clock time.
 */
package com.aldator.timiclient.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldator.timiclient.service.AlarmService;
import com.aldator.timiclient.utils.DateUtils;

public class AlarmBReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        // Broadcasts outside that window are dropped; none are queued for later.
        if (DateUtils.isBusinessHours(currentTime)) {
            Intent startServiceIntent = new Intent(context, AlarmService.class);
            context.startService(startServiceIntent);
        }
    }
}
