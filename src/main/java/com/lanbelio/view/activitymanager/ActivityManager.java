/*
 * Keeps one lazily created list of activities in push order, so code can get the newest one or
 * finish several at once. pushActivity appends and removeActivity deletes. The finishing methods
 * only call finish() and leave the list as it is, so entries leave the list only through
 * removeActivity. Readers copy the list while holding its lock and then work on the copy.
 */
package com.lanbelio.view.activitymanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static ActivityManager instance;
    private List<Activity> mActivitys;

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (mActivitys == null) {
            mActivitys = new ArrayList<>();
        }

        mActivitys.add(activity);
    }

    /**
     * A step that is zero or less, or at least the list size, finishes every entry except index 0,
     * the oldest. Any other step finishes the newest step entries; e.g. size 5 and step 2 finishes
     * indices 3 and 4.
     */
    public void finishActivityByStep(int step) {
        if (mActivitys != null && !mActivitys.isEmpty()) {
            List<Activity> tmpActivitys;
            synchronized (mActivitys) {
                tmpActivitys = new ArrayList<>(mActivitys);
            }
            if (step <= 0 || step >= tmpActivitys.size()) {
                for (int i = 1; i < tmpActivitys.size(); i++) {
                    Activity activity = tmpActivitys.get(i);
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } else {
                if (step > 0) {
                    for (int i = tmpActivitys.size() - step; i < tmpActivitys.size(); i++) {
                        Activity activity = tmpActivitys.get(i);
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes the given activity even if it was never pushed, as long as the list is not empty.
     */
    public void finishActivity(Activity activity) {
        if (mActivitys != null && !mActivitys.isEmpty() && activity != null) {
            activity.finish();
        }
    }

    /**
     * The last entry is the most recently pushed; the result is null when the list was never
     * created or is now empty.
     */
    public Activity getCurrentActivity() {
        if (mActivitys == null) {
            return null;
        }
        List<Activity> tmpActivitys;
        synchronized (mActivitys) {
            tmpActivitys = new ArrayList<>(mActivitys);
        }
        return tmpActivitys.size()>0 ? tmpActivitys.get(tmpActivitys.size() - 1) : null;
    }


    public void removeActivity(Activity activity) {
        if (mActivitys != null && !mActivitys.isEmpty() && activity != null) {
            mActivitys.remove(activity);
        }
    }

    public boolean isEmpty(){
        return  mActivitys == null || mActivitys.isEmpty();
    }
}
