/*
 * Builds a keyed strategy setting from JSON: a key plus two optional parts, a banner swiper
 * setting and a video display setting. fromJson writes the private fields of the nested classes
 * directly, since they have only getters. A missing nested object leaves its part null, so callers
 * must check getSwiperSetting and getDisplayConfig before use.
 */
package com.taltetro.ad.sdk.http.bean;

import org.json.JSONObject;

/**
 * One keyed strategy setting, e.g. "BANNER_SWIPER_SETTING" with its swiper part.
 */
public class StrategyConfig {

    static StrategyConfig fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        StrategyConfig config = new StrategyConfig();
        config.key = object.optString("key");
        JSONObject swiper = object.optJSONObject("swiperSetting");
        // An absent swiperSetting leaves the part null rather than a default-filled object.
        if (swiper != null) {
            config.swiperSetting = new SwiperSetting();
            // Missing numbers and flags read as 0 and false, so an absent refreshInterval gives 0
            // seconds.
            config.swiperSetting.refreshInterval = swiper.optInt("refreshInterval");
            config.swiperSetting.swipeEnabled = swiper.optBoolean("swipeEnabled");
            config.swiperSetting.refreshEnabled = swiper.optBoolean("refreshEnabled");
        }
        JSONObject display = object.optJSONObject("displayConfig");
        if (display != null) {
            config.displayConfig = new DisplayConfig();
            // A missing orientation falls back to 2, unlike the other numbers here, which default
            // to 0.
            config.displayConfig.orientation = display.optInt("orientation", 2);
        }
        return config;
    }

    private String key;
    private SwiperSetting swiperSetting;
    private DisplayConfig displayConfig;

    public String getKey() {
        return key;
    }

    public SwiperSetting getSwiperSetting() {
        return swiperSetting;
    }

    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    /**
     * Banner refresh: seconds between loads, and whether swiping and refreshing are on.
     */
    public static class SwiperSetting {
        private int refreshInterval;
        private boolean swipeEnabled;
        private boolean refreshEnabled;

        public int getRefreshInterval() {
            return refreshInterval;
        }

        public boolean isSwipeEnabled() {
            return swipeEnabled;
        }

        public boolean isRefreshEnabled() {
            return refreshEnabled;
        }
    }

    /**
     * Video orientation, as the channels number it.
     */
    public static class DisplayConfig {
        private int orientation;

        public int getOrientation() {
            return orientation;
        }
    }
}
