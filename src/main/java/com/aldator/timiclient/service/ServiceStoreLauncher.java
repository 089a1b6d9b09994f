/*
 * Opens the service store screen from any activity and reports the click to analytics. The route
 * depends on whether a gesture password is set and whether the user is logged in.
 */
package com.aldator.timiclient.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.accountLock.BootCountPsdActivity;
import com.aldator.timiclient.ui.MainActivity;

public class ServiceStoreLauncher {
    public static void launchServiceStore(Activity activity) {
        Intent intent=new Intent();
        // With a gesture password, MainActivity is started carrying the store URI, and the
        // password screen is started on top of it so it shows first.
        if(!TextUtils.isEmpty(UserSession.getInstance().getGesturePassword())){
            intent.setData(Uri.parse("timi://service_store"));
            intent.setClass(activity,MainActivity.class);
            activity.startActivity(intent);
            Intent intent1 = new Intent();
            intent1.setClass(activity, BootCountPsdActivity.class);
            intent1.putExtra("spalsh", true);
            activity.startActivity(intent1);
        }else {
            // Without a password, the store URI is put on the MainActivity intent only for a
            // logged-out user; UrlRouter then also opens the store URI.
            if(!UserSession.getInstance().isLoggedIn()){
                intent.setData(Uri.parse("timi://service_store"));
            }
            intent.setClass(activity,MainActivity.class);
            activity.startActivity(intent);
            UrlRouter.open(activity,"timi://service_store");
        }
        AnalyticsReporter.reportRemoveAdClick(activity);
    }
}
