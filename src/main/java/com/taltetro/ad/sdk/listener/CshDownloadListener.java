package com.taltetro.ad.sdk.listener;

/**
 * Download events of a native ad; the SDK's own native ads report none yet.
 */
public interface CshDownloadListener {
}
