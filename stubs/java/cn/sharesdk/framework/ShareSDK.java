/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not on any registry here). Hands out one
 * Platform per platform name; sharing and sign-in through them are not available (see Platform).
 * Developer info given per platform is not kept: with no SDK behind it, it would never be sent.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
    }
}
