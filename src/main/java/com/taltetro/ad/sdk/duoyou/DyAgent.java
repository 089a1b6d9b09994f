/*
 * Singleton AdAgent that hands each operation to DyAdApi.getDyAdApi(), setting the API up with app
 * credentials and the device OAID in init. The single instance is built lazily through a holder
 * class. Only init catches exceptions, printing their stack trace instead of passing them on.
 */
package com.taltetro.ad.sdk.duoyou;

import android.content.Context;

import com.duoyou.task.openapi.DyAdApi;
import com.duoyou.task.sdk.WebViewFragment;

public class DyAgent implements AdAgent{

    /**
     * Private so that getInstance is the only way to reach the agent.
     */
    private DyAgent() {

    }
    public static AdAgent getInstance() {
        return DyAgent.LazyHolder.INSTANCE;
    }

    @Override
    public void init(Context context,String oaid) {
        // If the API init call throws, putOAID is not called, because both share one try block.
        try {
            DyAdApi.getDyAdApi().init(context,
                    "YOUR_DY_APP_ID",
                    "YOUR_DY_APP_SECRET",false);
            DyAdApi.getDyAdApi().putOAID(context, oaid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(String title) {
        DyAdApi.getDyAdApi().setTitle(title);
    }

    @Override
    public void setTitleBarColor(int color) {
        DyAdApi.getDyAdApi().setTitleBarColor(color);
    }

    /**
     * Unlike init, calls from here on are not wrapped, so their exceptions reach the caller.
     */
    @Override
    public void jumpAdList(Context context, String userId, int type) {
        DyAdApi.getDyAdApi().jumpAdList(context, userId, type);
    }

    @Override
    public void jumpMine(Context context, String userId) {
        DyAdApi.getDyAdApi().jumpMine(context, userId);
    }

    @Override
    public WebViewFragment getAdListFragment(String userId, int type) {
        return DyAdApi.getDyAdApi().getAdListFragment(userId, type);
    }

    /**
     * The JVM initialises this holder only when getInstance first touches it, so the agent is
     * created lazily and thread-safely without any locking.
     */
    private static class LazyHolder {
        private static final AdAgent INSTANCE = new DyAgent();
    }

}
