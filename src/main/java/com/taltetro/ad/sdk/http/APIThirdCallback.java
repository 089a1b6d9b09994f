package com.taltetro.ad.sdk.http;

import com.taltetro.ad.sdk.http.net.Request;

/**
 * Answer of a call to a third-party (tracking) URL. onError: the server answered with an error
 * status; onRequestFailed: no answer came, and the request can be retried.
 */
public interface APIThirdCallback<T> {
    void onSuccess(T data);

    void onError(int code, String errMsg);

    void onRequestFailed(int code, String errMsg, Request request);
}
