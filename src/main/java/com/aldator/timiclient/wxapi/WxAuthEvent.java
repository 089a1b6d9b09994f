package com.aldator.timiclient.wxapi;

/**
 * Result of a WeChat authorisation: the code to hand to the server when it succeeded. Posted on
 * EventBus and on RxBus under the tag "ThirdAuthEvent".
 */
public class WxAuthEvent {
    public boolean success;
    public String code;

    public WxAuthEvent(boolean success, String code) {
        this.success = success;
        this.code = code;
    }
}
