package com.aldator.timiclient.screen;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities from creation to destruction (BaseActivity pushes and pops them), so all
 * can be closed at once. manager.ActivityStack is another thing: the activities now visible.
 */
public class ActivityStack {
    private final List<Activity> activities = new ArrayList<>();
    private static ActivityStack instance;

    private ActivityStack() {}

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity but the given one; null finishes them all.
     */
    public void popAllActiviryExceptMain(Activity main) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != main) {
                activity.finish();
            }
        }
    }
}
