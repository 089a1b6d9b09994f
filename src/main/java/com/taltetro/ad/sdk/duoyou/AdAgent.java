package com.taltetro.ad.sdk.duoyou;

import android.content.Context;

import com.duoyou.task.sdk.WebViewFragment;

/**
 * The task-wall channel behind CshDyAgent.
 */
public interface AdAgent {
    void init2(Context context, String oaid);

    void setTitle2(String title);

    void setTitleBarColor2(int color);

    void jumpAdList2(Context context, String userId, int type);

    void jumpMine2(Context context, String userId);

    WebViewFragment getAdListFragment2(String userId, int type);
}
