package com.taltetro.ad.sdk.config;

/**
 * Video settings of template and native ads.
 */
public class VideoAdOption {

    private boolean muted;

    public boolean isMuted() {
        return muted;
    }
}
