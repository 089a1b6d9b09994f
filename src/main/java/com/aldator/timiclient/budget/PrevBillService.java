package com.aldator.timiclient.budget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.aldator.timiclient.R;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.model.NewsBean;
import com.aldator.timiclient.service.UserSession;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that, once a day, posts one notification for each previous bill that is unread
 * and not yet notified.
 */
public class PrevBillService extends Service {
    /**
     * 4096 * 9 = 36864. The notification id adds the book's local id, so each book gets its own id
     * and a newer post for the same book replaces the older one.
     */
    public static final int NOTIFICATION_FLAG = 4096 * 9;
    public static final String DEFAULT_CHANNEL = "Timi时光记账";
    public static final String CHANNEL_ID = "20";

    public static void startService(Context context) {
        context.startService(new Intent(context, PrevBillService.class));
    }

    private Timer mTimer;
    private TimerTask mTimerTask;


    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        //设置处理任务
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    //将本地的记录账单数据准备好
                    PrevBillActivity.initReadyList(PrevBillService.this);
                    List<Pair<NewsBean, NewsBean.PrevBillBean>> filterList = NewsDao.getPrevBills(
                            PrevBillService.this, UserSession.getInstance().getUserId());
                    for (Pair<NewsBean, NewsBean.PrevBillBean> pair : filterList) {
                        // The bill is marked before posting. If posting throws, the catch below
                        // ends the run and the bill stays marked, so later runs skip it.
                        if (!pair.first.isRead && !pair.second.hasNotified) {
                            NewsDao.setPrevBillNotified(PrevBillService.this,
                                    pair.first.userId, pair.second.bookLocalId, true);
                            PrevBillService.this.sendNotification(NOTIFICATION_FLAG + (int) pair.second.bookLocalId,
                                    PrevBillActivity.toBundle(pair.second.bookLocalId, pair.second.time));
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // Milliseconds since midnight UTC, because currentTimeMillis counts from the epoch with no
        // time zone applied.
        long cal = System.currentTimeMillis() % (1000 * 60 * 60 * 24L);
        // For example, cal = 10 h runs the task now, then again 14 h later at the next UTC
        // midnight.
        if (cal < 1000 * 60 * 60 * 16L) {//16点前，要先跑一次任务
            mTimerTask.run();
        }
        // The delay 24 h - cal lands on the next UTC midnight, then the task repeats every 24 h.
        // For example, cal = 20 h gives a 4 h wait with no immediate run.
        mTimer.schedule(mTimerTask, 1000 * 60 * 60 * 24L - cal, 1000 * 60 * 60 * 24L);//开启定时器
    }

    private void startNotification() {
        try {
            //适配8.0服务机制
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("MyService", "my-service", NotificationManager.IMPORTANCE_LOW));
                Notification notification = new Notification.Builder(this, "MyService").build();
                startForeground(888, notification);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Started only; binding is not supported.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void sendNotification(int id, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, PrevBillActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtras(bundle);

        Random rand = new Random();
        // A random request code keeps these PendingIntents from matching each other, since extras
        // are not compared. With FLAG_UPDATE_CURRENT, a shared one would overwrite an earlier
        // notification's bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(this, rand.nextInt(Integer.MAX_VALUE), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        //创建 NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id keeps it, and its importance cannot be
            // changed afterwards.
            String id2 = "my_channel_02";
            String name = "记账提醒";
            String description = "账单周期提醒";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id2, name, importance);
            mChannel.setDescription(description);// 通道的描述信息
            mChannel.enableLights(true);// 是否允许呼吸灯闪烁
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});// 震动的模式
            mChannel.setShowBadge(false); //是否显示桌面图标角标
            notificationManager.createNotificationChannel(mChannel);// 为 manager 设置 mChannel 通道
            builder.setChannelId(id2);
        }
        //设置 title，text，icon
        builder.setContentTitle("Timi时光记账");
        builder.setContentText("新的记账周期开始了, 猜猜看花了多少钱, 快去看看上月账单吧～");
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(contentIntent);
        // -1 sets every default bit; defaults is set to DEFAULT_ALL again after build.
        builder.setDefaults(-1);
        Notification notification = builder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.ledARGB = Color.BLUE;//设置指示灯颜色
        notification.ledOnMS = 2000;//指示灯亮的时长，单位毫秒

        notificationManager.notify(id, notification);
    }

}
