/*
 * Turns a JSON string or object into per-format ad switches plus a count, so callers can ask which
 * ad formats are turned off. fromString checks and parses the text, then hands the object to
 * fromJson, which builds the instance through its setters. Both return null rather than an object
 * when there is nothing to read.
 */
package com.taltetro.ad.sdk.http.bean;

import android.text.TextUtils;

import com.taltetro.ad.sdk.util.AdConstants;

import org.json.JSONObject;

public class AdFlags {
    /**
     * Returns null for a null or empty string, and also when the text is not valid JSON, because
     * any Exception from parsing is caught and only its stack trace is printed.
     */
    public static AdFlags fromString(String adFlagsString) {
        AdFlags adFlags = null;
        if (!TextUtils.isEmpty(adFlagsString)) {
            try {
                adFlags = fromJson(new JSONObject(adFlagsString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adFlags;
    }

    public static AdFlags fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        AdFlags adFlags = new AdFlags();
        // Every key is read with optBoolean or optInt, so a missing key leaves its flag false and
        // count at 0.
        adFlags.setPopupDisabled(object.optBoolean(AdConstants.KEY_POPUP_DISABLED));
        adFlags.setBannerDisabled(object.optBoolean(AdConstants.KEY_BANNER_DISABLED));
        adFlags.setFullDisabled(object.optBoolean(AdConstants.KEY_FULL_DISABLED));
        adFlags.setCount(object.optInt(AdConstants.KEY_COUNT));
        return adFlags;

    }

    private boolean popupDisabled;//popup 广告是否关闭
    private boolean bannerDisabled;//banner 广告是否关闭
    private boolean fullDisabled;//full 广告是否关闭
    private int count;

    // true only when all three flags are set
    public boolean isAllDisabled() {
        return popupDisabled && bannerDisabled && fullDisabled;
    }

    public boolean isPopupDisabled() {
        return popupDisabled;
    }

    public void setPopupDisabled(boolean popupDisabled) {
        this.popupDisabled = popupDisabled;
    }

    public boolean isBannerDisabled() {
        return bannerDisabled;
    }

    public void setBannerDisabled(boolean bannerDisabled) {
        this.bannerDisabled = bannerDisabled;
    }

    public boolean isFullDisabled() {
        return fullDisabled;
    }

    public void setFullDisabled(boolean fullDisabled) {
        this.fullDisabled = fullDisabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
