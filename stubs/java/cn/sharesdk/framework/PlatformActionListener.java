/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (not on any registry here):
 * the result of a share or sign-in on a Platform. The stand-in Platform only ever calls onError.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
