package com.taltetro.ad.sdk.http;

/**
 * Answer of one ad server call, parsed to T. onResponse gets the raw body too, for callers that
 * cache it; by default it hands the parsed answer to onSuccess.
 */
public abstract class APICallback<T> {

    public void onResponse(String response, T data) {
        onSuccess(data);
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(int code, String msg);
}
