package com.aldator.timiclient.callback;

/**
 * A ResultSubscriber whose hooks all do nothing, for subscribing when the outcome is ignored.
 * onNext still stores each item.
 */
public class EmptyResultSubscriber<T> extends ResultSubscriber<T> {

    public EmptyResultSubscriber() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onErrorMessage(String message) {
    }

    @Override
    public void onFinished(boolean success, T data, Throwable e) {
    }

}
