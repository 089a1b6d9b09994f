/*
 * Stand-in for the LinkedME deep-link SDK, which is not on any registry here.
 * com.microquation.linkedme.android.util.LinkProperties (members under the names DeepLinkManager
 * uses): a() the link's parameters (e.g. "link"), b() the custom data, c() whether the link was
 * matched after install. No link is ever found here, so none is made.
 */
package com.microquation.linkedme.android.util;

import java.util.HashMap;

public class LinkProperties {
    private final HashMap<String, String> controlParams;
    private final String customData;
    private final boolean matchedDeferred;

    public LinkProperties(HashMap<String, String> controlParams, String customData, boolean matchedDeferred) {
        this.controlParams = controlParams;
        this.customData = customData;
        this.matchedDeferred = matchedDeferred;
    }

    public HashMap<String, String> a() {
        return controlParams;
    }

    public String b() {
        return customData;
    }

    public boolean c() {
        return matchedDeferred;
    }
}
