package com.taltetro.ad.sdk.listener;

/**
 * A loaded reward video; startPlayer shows it.
 */
public interface CshRewardVideoI {
    void startPlayer();

    void setAppDownloadListener(CshAppDownloadListener listener);
}
