/*
 * Callback for the download of an advertised app, from idle through progress, pause and failure to
 * completion and install; byte counts are long.
 */
package com.taltetro.ad.sdk.listener;

public interface CshAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
