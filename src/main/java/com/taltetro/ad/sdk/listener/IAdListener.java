package com.taltetro.ad.sdk.listener;

/**
 * Base of every ad listener. Called on the main thread.
 */
public interface IAdListener {
    void onFailed(int code, String msg);
}
