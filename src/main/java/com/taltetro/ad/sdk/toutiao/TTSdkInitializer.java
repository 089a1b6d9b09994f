/*
 * Initialises the openadsdk once and returns its ad manager, building the config from the
 * application context, the given app id and values from AdConfiguration.
 */
package com.taltetro.ad.sdk.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.util.ActivityUtils;
import com.taltetro.ad.sdk.util.CshLogger;

/**
 * 属性 {@link TTSdkInitializer} 负责{@link TTAdManager}的初始化
 *
 */
public class TTSdkInitializer {

    /**
     * Set after the first init. Later calls skip init, so a different appId or configuration
     * passed afterwards has no effect on the library.
     */
    public static boolean initialized = false;

    public static TTAdManager getAdManager(Context context, String appId, AdConfiguration configuration) {
        if (!initialized) {
            TTAdSdk.init(context.getApplicationContext(), buildAdConfig(context.getApplicationContext(), appId, configuration));
            initialized = true;
        }

        return TTAdSdk.getAdManager();
    }

    private static TTAdConfig buildAdConfig(Context context, String appId, AdConfiguration configuration) {
        // Debug logging follows CshLogger.DEBUG and multi-process support is off. Extra data,
        // keywords, the paid flag and the texture view choice come from the configuration.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(configuration.isUseTextureView())
                .appName(ActivityUtils.getAppName(context))
                .titleBarTheme(0)
                .allowShowNotify(true)
                .debug(CshLogger.DEBUG)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .data(configuration.getExtraData())
                .keywords(configuration.getKeywords())
                .paid(configuration.isPaid())
                .build();
    }
}
