/*
 * Wraps the application ContentResolver so code can watch for and announce changes to the book,
 * item and user tables. Each table gets a content URI from buildUri, and observers registered on
 * that URI are called when the matching notify method runs. A lazily created singleton bound to
 * TimiApplication.appContext supplies the Context for every call.
 */
package com.aldator.timiclient.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.aldator.timiclient.TimiApplication;

public class ChangeNotifier {

    private Context context;
    private static ChangeNotifier instance;
    private final Uri pushUri = Uri.parse("content://push");

    private ChangeNotifier(Context context) {
        this.context = context;
    }

    /**
     * Book表数据观察接口
     */
    public void registerBookObserver(boolean notifyForDescendants, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(buildUri("book"), notifyForDescendants, observer);
    }

    public void notifyBookChange() {
        // Passing null as the observer means no registered observer is left out of this
        // notification.
        context.getContentResolver().notifyChange(buildUri("book"), null);
    }

    /**
     * Item表数据观察接口
     */
    public void registerItemObserver(boolean notifyForDescendants, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(buildUri("item"), notifyForDescendants, observer);
    }

    public void notifyItemChange() {
        context.getContentResolver().notifyChange(buildUri("item"), null);
    }

    /**
     * 用户表数据观察接口
     */
    public void registerUserObserver(boolean notifyForDescendants, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(buildUri("user"), notifyForDescendants, observer);
    }

    public void notifyUserChange() {
        context.getContentResolver().notifyChange(buildUri("user"), null);
    }
    
    public void unregisterObserver(ContentObserver observer) {
        // Unregisters the observer from every URI it was registered on, whichever register method
        // was used.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    public static ChangeNotifier getInstance() {
        if (instance == null) {
            // The first call fixes the Context, so TimiApplication.appContext must already be set
            // by then.
            instance = new ChangeNotifier(TimiApplication.appContext);
        }
        return instance;
    }
    
    public static Uri buildUri(String table) {
        return new Uri.Builder()
                .authority("com.aldator.timiclient1.timiProvider")
                .path(table)
                .scheme("content")
                .build();
    }
}
