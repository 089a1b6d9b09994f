/*
 * Posts one system notification for each book that BillsBookDao returns from getBudgetAlertBooks,
 * each time the service is started. Tapping a notification opens MainActivity with that book
 * attached. The intent is built once in onCreate and reused for every book, and the book id serves
 * as both the pending-intent request code and the notification id.
 */
package com.aldator.timiclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import com.aldator.timiclient.R;
import com.aldator.timiclient.db.dao.BillsBookDao;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.ui.MainActivity;

import java.util.List;

public class AlarmService extends Service {

    private NotificationManager notificationManager;
    private PendingIntent contentItent;
    private Intent notificationIntent;

    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //这里面的点击则是点击通知栏才做的动作
        notificationIntent = new Intent(AlarmService.this, MainActivity.class);
        // CLEAR_TOP drops any activities above an existing MainActivity when the notification is
        // tapped.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("isFromIntent", true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so a book that stays in the alert list is notified again each time
        // the service starts.
        List<Book> books=new BillsBookDao(this).getBudgetAlertBooks();
        for (Book book:books){
            sendNofification(book);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendNofification(Book book) {
        notificationIntent.putExtra("bookInfo", book);
        // Using the book id as request code keeps each book's PendingIntent separate, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the latest book; the id
        // is narrowed to int.
        contentItent = PendingIntent.getActivity(AlarmService.this, (int)book.getId(),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(AlarmService.this).setContentIntent(contentItent)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle("Timi极速版")
                .setContentText("您的账本'" + book.getBookName() + "'结算日到啦~").setSmallIcon(R.drawable.icon).getNotification(); // 使用你通知的图标
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击消失
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 闪光
        notification.defaults = Notification.DEFAULT_ALL; // 下面设置声音、震动、闪光
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 2000;
        // The same id makes a repeated alert for one book replace its earlier notification rather
        // than add another.
        notificationManager.notify((int)book.getId(), notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
