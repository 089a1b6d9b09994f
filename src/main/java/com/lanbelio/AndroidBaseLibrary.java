package com.lanbelio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanbelio.view.activitymanager.ActivityManager;

/**
 * Entry point of the base library: holds the application context, the debug flag and the
 * install channel that the library's helpers read.
 */
public class AndroidBaseLibrary {

    public static final String TAG = "AndroidBaseLibrary";

    private static Context sContext;
    private static boolean sDebug;
    private static String sChannel;
    private static boolean sActivitiesTracked;

    /**
     * Sets the context, debug flag and channel, and starts tracking the app's activities in
     * {@link ActivityManager} (read by the web page "back?step=" link).
     */
    public static void initialize(Context context, boolean debug, String channel) {
        setContext(context);
        sDebug = debug;
        sChannel = channel;

        if (!sActivitiesTracked && sContext instanceof Application) {
            sActivitiesTracked = true;
            ((Application) sContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ActivityManager.getInstance().pushActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ActivityManager.getInstance().removeActivity(activity);
                }
            });
        }
    }

    /**
     * Keeps the application context, so an Activity passed in is not held.
     */
    public static void setContext(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * The channel given to initialize; null before it.
     */
    public static String getChannel() {
        return sChannel;
    }
}
