/*
 * Snapshots the app, build, device and memory facts into a DebugInfo. It reads the base library's
 * context, channel and debug flag, the tracking reference id, Build and the JVM Runtime.
 */
package com.lanbelio.debug;

import android.content.Context;
import android.os.Build;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.android.DeviceInfo;
import com.lanbelio.android.PackageUtils;
import com.lanbelio.trace.Track;

public class DebugUtils {

    public static final String TAG = "DebugUtils";

    /**
     * Collects the app, device and memory facts at this moment.
     */
    public static DebugInfo dump() {
        // AndroidBaseLibrary must have been given a context first; otherwise the context is null
        // and the package-name call fails.
        Context context = AndroidBaseLibrary.getContext();
        Runtime runtime = Runtime.getRuntime();
        DebugInfo info = new DebugInfo();
        info.packageName = context.getPackageName();
        info.versionName = PackageUtils.getVersionName();
        info.channel = AndroidBaseLibrary.getChannel();
        info.debug = AndroidBaseLibrary.isDebug();
        info.refId = Track.getRefId();
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        info.screenSize = DeviceInfo.getScreenSize();
        info.networkType = DeviceInfo.getNetworkTypeStr();
        // maxMemory is the heap limit; totalMemory is the heap reserved so far, of which
        // freeMemory is unused. The heap in use is therefore totalMemory minus freeMemory.
        info.maxMemory = runtime.maxMemory();
        info.totalMemory = runtime.totalMemory();
        info.freeMemory = runtime.freeMemory();
        info.dataDir = context.getApplicationInfo().dataDir;
        info.time = System.currentTimeMillis();
        return info;
    }
}
