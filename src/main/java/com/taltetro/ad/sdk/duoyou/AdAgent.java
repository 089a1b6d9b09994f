/*
 * Operations of a task-wall channel: setup with a context and the oaid value, title bar styling,
 * and showing the ad list or the user's own page by user id, either opened directly or embedded as
 * a fragment.
 */
package com.taltetro.ad.sdk.duoyou;

import android.content.Context;

import com.duoyou.task.sdk.WebViewFragment;

/**
 * The task-wall channel behind CshDyAgent.
 */
public interface AdAgent {
    void init(Context context, String oaid);

    void setTitle(String title);

    void setTitleBarColor(int color);

    void jumpAdList(Context context, String userId, int type);

    void jumpMine(Context context, String userId);

    WebViewFragment getAdListFragment(String userId, int type);
}
