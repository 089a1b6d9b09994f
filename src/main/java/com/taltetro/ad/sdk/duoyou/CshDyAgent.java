/*
 * Static facade that forwards every call, with its arguments unchanged, to the shared DyAgent
 * instance, so callers never hold an agent themselves; the one method that returns a value returns
 * what the agent gives back.
 */
package com.taltetro.ad.sdk.duoyou;

import android.content.Context;

import com.duoyou.task.sdk.WebViewFragment;

public class CshDyAgent {

    public static void init(Context context,String oaid) {
        DyAgent.getInstance().init(context,oaid);
    }

    public static void setTitle(String title) {
        DyAgent.getInstance().setTitle(title);
    }

    public static void setTitleBarColor(int color) {
        DyAgent.getInstance().setTitleBarColor(color);
    }

    /**
     * Nothing here checks that init ran first; the call goes straight through to DyAgent and on to
     * DyAdApi.
     */
    public static void jumpAdList(Context context, String userId, int type) {
        DyAgent.getInstance().jumpAdList(context,userId,type);
    }

    public static void jumpMine(Context context, String userId) {
        DyAgent.getInstance().jumpMine(context,userId);
    }

    public static WebViewFragment getAdListFragment(String userId ,int type) {
        return DyAgent.getInstance().getAdListFragment(userId,type);
    }

}
