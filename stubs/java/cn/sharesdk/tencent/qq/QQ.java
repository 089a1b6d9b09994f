/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (not on any registry here): only the platform
 * name the callers pass to ShareSDK.getPlatform and compare share targets with.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
