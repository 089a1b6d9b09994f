/*
 * Runs a background timer that checks every minute whether the reminder time stored in UserSession
 * matches the current minute of the day. When it matches and a user is logged in, the service
 * posts a notification with a random tip. Tapping that notification fires
 * AccountingNotificationReceiver. The timer is created in onCreate and cancelled in onDestroy, so
 * it lives exactly as long as the service.
 */
package com.aldator.timiclient.accountingNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.common.collect.Lists;
import com.aldator.timiclient.R;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.DateUtils;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AccountingNotificationService extends Service {

    private List<String> mTips;
    /**
     * With this fixed id, each new reminder replaces the previous one instead of stacking up.
     */
    private static final int NOTIFICATION_FLAG = 170;
    private Timer mTimer;

    public static void startService(Context context) {
        // onCreate runs only when no instance exists yet, so repeated calls do not add more
        // timers.
        Intent i = new Intent(context, AccountingNotificationService.class);
        context.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTips = Lists.newArrayList("主人主人，坚持记账会变的越来越有钱哦~", "一日一钱，十日十钱。绳锯木断，水滴石穿。", "记账，是理财的第一步，是拥有财富的开端。", "记账，让你的钱变的更有价值。", "坚持记账，做一个快乐又富足的人。");
        initTimerTask();
    }


    /**
     * 开启前台服务
     */
    private void startNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("MyService", "my-service", NotificationManager.IMPORTANCE_LOW));
                Notification notification = new Notification
                        .Builder(this, "MyService")
                        .build();
                startForeground(888, notification);
            }catch (Exception e){

            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            // Cancelling stops the timer's background thread so that it does not keep firing after
            // the service is gone.
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void initTimerTask() {
        mTimer = new Timer();
        // The task runs on the Timer's own thread, starting at once and then every 60 seconds.
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    int minute = UserSession.getInstance().getAccountingNotificationMinute();
                    // A negative stored minute turns the reminder off. Any exception is swallowed,
                    // so one failing tick does not stop later ticks.
                    if (minute >= 0) {
                        if (minute == DateUtils.getMinutesOfDay()) {
                            if (UserSession.getInstance().isLoggedIn()) {
                                AccountingNotificationService.this.sendNotification();
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        };

        //每隔60秒启动一次
        mTimer.schedule(mTimerTask, 0, 1000 * 60);
    }

    private void sendNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //点击通知之后要发送的广播
        Intent intentAction = new Intent(this, AccountingNotificationReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mBuilder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "my_channel_01";
            String CHANNEL_ONE_NAME = "记账提醒";
            // From API 26 on, notifications need a channel, and creating one again with the same
            // id does not duplicate it.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("每日记账提醒服务");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(CHANNEL_ONE_ID);

        }
        mBuilder.setContentTitle("Timi时光记账");
        // Picks one of the five tips at random, with an index from 0 to mTips.size() - 1.
        mBuilder.setContentText(mTips.get(new Random().nextInt(mTips.size())));
        mBuilder.setSmallIcon(R.drawable.icon);
        // 设置PendingIntent
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 2000;
        // 发起通知
        mNotificationManager.notify(NOTIFICATION_FLAG, notification);
        // The analytics report is sent only after notify has been called.
        AnalyticsReporter.reportReminderStart(this);
    }
}
