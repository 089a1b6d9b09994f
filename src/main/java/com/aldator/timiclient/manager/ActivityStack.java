/*
 * Process-wide singleton that tracks registered activities in an unordered set, so callers can add
 * and remove activities and ask whether none remain; registering the same activity twice still
 * leaves one entry.
 */
package com.aldator.timiclient.manager;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class ActivityStack {
    private Set<Activity> activities = new HashSet<>();
    private static ActivityStack instance;

    private ActivityStack() {}

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public boolean hasNoActivities() {
        return activities.isEmpty();
    }
    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }
}
