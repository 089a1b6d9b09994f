/*
 * Stand-in for the Duoyou task/ad-wall SDK, which is not on any registry here.
 * com.duoyou.task.openapi.DyAdApi: the ad wall's entry points (DyAgent). There is no ad wall
 * behind it: the settings it is given are not kept, the list and "mine" pages have nothing to open
 * and the list fragment is empty.
 */
package com.duoyou.task.openapi;

import android.content.Context;

import com.duoyou.task.sdk.WebViewFragment;

public class DyAdApi {
    private static final DyAdApi INSTANCE = new DyAdApi();

    public static DyAdApi getDyAdApi() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
    }

    public void putOAID(Context context, String oaid) {
    }

    public void setTitle(String title) {
    }

    public void setTitleBarColor(int color) {
    }

    /** No ad wall: there is no task list to open. */
    public void jumpAdList(Context context, String userId, int type) {
    }

    /** No ad wall: there is no "my tasks" page to open. */
    public void jumpMine(Context context, String userId) {
    }

    public WebViewFragment getAdListFragment(String userId, int type) {
        return new WebViewFragment();
    }
}
