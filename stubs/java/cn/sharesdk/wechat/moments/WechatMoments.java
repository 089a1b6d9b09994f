/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (not on any registry here): only the platform
 * name the callers pass to ShareSDK.getPlatform and compare share targets with.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
