/*
 * Process-wide singleton that starts the GDT SDK once, builds one shared VideoOption on first
 * request, and maps a caller's network-type code to 0, 1 or 2. For code 0 it checks the system
 * wifi state. All callers reach it through getInstance(), so the init flag and the cached option
 * are shared across the app.
 */
package com.taltetro.ad.sdk.gdt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltetro.ad.sdk.config.VideoAdOption;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;

public class GDTAdManager {
    /**
     * Static, so once init has run, later calls with a different appId are ignored for the life of
     * the process.
     */
    private static boolean initialized = false;

    public void init(Context context,String appId) {
        if (!initialized) {
            // The application context is passed so the SDK does not hold on to an Activity given
            // by the caller.
            GDTADManager.getInstance().initWith(context.getApplicationContext(), appId);
            initialized = true;
        }
    }

    /**
     * 私有的构造函数
     */
    private GDTAdManager() {
    }

    public static GDTAdManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final GDTAdManager INSTANCE = new GDTAdManager();
    }

    /**
     * Built on the first getVideoOption call and reused afterwards, so the mute setting of that
     * first call sticks for every later caller.
     */
    private VideoOption videoOption;

    public VideoOption getVideoOption(VideoAdOption videoAdOption){
        if(videoOption == null){
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(0);
            // With a null option only the auto-play policy is set and mute is left at the
            // builder's default.
            if(videoAdOption!=null){
                builder.setAutoPlayMuted(videoAdOption.isMuted());
                builder.setDetailPageMuted(videoAdOption.isMuted());
            }
            videoOption = builder.build();
        }
        return videoOption;
    }

    /**
     * Maps the given network state: 1 stays 1, 0 becomes 1 when wifi is connected and 2 otherwise,
     * 2 stays 2, anything else (or a failure while checking) becomes 0.
     */
    public int getNetworkType(int networkType, Context context) {
        // Also the result for code 0 when no ConnectivityManager is returned, since that path
        // never overwrites it.
        int retNetworkType = 2;
        if (networkType == 1) {
            retNetworkType = 1;
        } else if (networkType == 0) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (info != null && info.isConnected()) {
                        retNetworkType = 1;
                    } else {
                        retNetworkType = 2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                retNetworkType = 0;
            }
        } else if (networkType != 2) {
            retNetworkType = 0;
        }
        return retNetworkType;
    }

}
