package com.aldator.timiclient;

import android.app.Activity;
import android.app.Application;

import com.aldator.timiclient.manager.ActivityStack;
import com.aldator.timiclient.utils.SimpleActivityLifecycleCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the app comes to the foreground (the first activity starts while none is visible)
 * and goes to the background (the last visible activity stops). The visible activities are kept
 * in manager.ActivityStack: an arriving activity is registered after the foreground listeners ran,
 * a leaving one unregistered before BaseActivity.onStop reads it.
 */
public class ForegroundCallbacks extends SimpleActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground(Activity activity);

        void onBecameBackground(Activity activity);
    }

    private static ForegroundCallbacks instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (ActivityStack.getInstance().hasNoActivities()) {
            for (Listener listener : listeners) {
                listener.onBecameForeground(activity);
            }
        }
        ActivityStack.getInstance().register(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityStack.getInstance().unregister(activity);
        if (ActivityStack.getInstance().hasNoActivities()) {
            for (Listener listener : listeners) {
                listener.onBecameBackground(activity);
            }
        }
    }
}
