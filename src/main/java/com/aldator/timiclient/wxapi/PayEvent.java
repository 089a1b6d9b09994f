package com.aldator.timiclient.wxapi;

/**
 * Result of a payment (Alipay or WeChat Pay), posted on EventBus.
 */
public class PayEvent {
    public boolean success;

    public PayEvent(boolean success) {
        this.success = success;
    }
}
