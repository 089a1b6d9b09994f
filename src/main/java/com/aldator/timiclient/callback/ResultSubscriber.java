package com.aldator.timiclient.callback;

import rx.Subscriber;

/**
 * An rx Subscriber that keeps only the last emitted item and reports once. Completion calls
 * onSuccess and then onFinished(true, result, null); an error calls onErrorMessage and then
 * onFinished(false, null, e).
 */
public abstract class ResultSubscriber<T> extends Subscriber<T> {

    // Last value emitted, delivered once the stream completes
    protected T result = null;

    @Override
    public void onNext(T t) {
        // Each item overwrites the previous one, so a stream with no items reports null.
        result = t;
    }

    @Override
    public void onCompleted() {
        // An exception from the hook is only printed, so onFinished still runs.
        try {
            onSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinished(true, result, null);
    }

    @Override
    public void onError(Throwable e) {
        try {
            onErrorMessage(e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onFinished(false, null, e);
    }

    public abstract void onSuccess(T data);

    public abstract void onErrorMessage(String message);

    public abstract void onFinished(boolean success, T data, Throwable e);

    @Override
    public abstract void onStart();
}
