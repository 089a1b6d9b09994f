package com.taltetro.ad.sdk.hack;

/**
 * Answer of one request, on the main thread: the body, or a code and message.
 */
public interface HttpCallback {
    void onSuccess(String response);

    void onFailure(int code, String msg);
}
