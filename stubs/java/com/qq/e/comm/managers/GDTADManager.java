/*
 * Stand-in for the GDT (Tencent) ad network SDK, which is not on any registry here.
 * com.qq.e.comm.managers.GDTADManager: the SDK's one-time set-up. It keeps nothing and always
 * succeeds; there is no ad network behind it, so every ad request answers "no ad".
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        return true;
    }
}
