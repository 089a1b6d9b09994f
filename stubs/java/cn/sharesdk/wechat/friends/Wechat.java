/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (not on any registry here): only the platform
 * name the callers pass to ShareSDK.getPlatform and compare share targets with.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
