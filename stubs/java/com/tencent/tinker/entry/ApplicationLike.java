/*
 * Stand-in for Tinker's com.tencent.tinker.entry.ApplicationLike (the Tinker hot-fix library is
 * not served here). Its caller is Bugly's Beta.installTinker (served crashreport_upgrade), which
 * TimiApplicationLike calls: Bugly installs its patch handling only for an ApplicationLike. With no
 * Tinker runtime here, the app's delegate (DefaultApplicationLike stand-in) is deliberately not
 * one, so Bugly skips the patch set-up and only logs (TinkerLog.e).
 */
package com.tencent.tinker.entry;

import android.app.Application;

public abstract class ApplicationLike {
    public abstract Application getApplication();
}
