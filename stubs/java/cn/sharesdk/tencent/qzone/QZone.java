/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone (not on any registry here): only the platform
 * name the callers pass to ShareSDK.getPlatform and compare share targets with.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
