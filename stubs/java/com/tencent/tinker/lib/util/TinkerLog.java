/*
 * Stand-in for Tinker's com.tencent.tinker.lib.util.TinkerLog (the Tinker hot-fix library is not
 * served here). Its caller is Bugly's Beta.installTinker (served crashreport_upgrade), which logs
 * through e() that the app's delegate is no Tinker ApplicationLike. Writes to the Android log.
 */
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public static void e(String tag, String format, Object... params) {
        Log.e(tag, params == null || params.length == 0 ? format : String.format(format, params));
    }
}
