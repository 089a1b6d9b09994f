/*
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (not on any registry here): only the platform
 * name the callers pass to ShareSDK.getPlatform and compare share targets with.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
