/*
 * Stand-in for Tinker's com.tencent.tinker.loader.app.DefaultApplicationLike (the Tinker hot-fix
 * loader is not served here): the base of the application delegate (TimiApplicationLike) that
 * TinkerApplication creates and forwards its lifecycle to. It keeps the Application it serves.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class DefaultApplicationLike {
    private final Application application;

    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }
}
