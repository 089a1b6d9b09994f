/*
 * Holds the fixed values the SDK's classes share: channel numbers, ad server request kinds and
 * status codes, JSON and strategy keys, the click source tag, and numbered event and download
 * states. Every value is a plain int or string matched by equality. Changing one therefore changes
 * what is sent or matched wherever it is used.
 */
package com.taltetro.ad.sdk.util;

/**
 * Keys, codes and event ids shared by the SDK.
 */
public class AdConstants {

    // Ad channels, as the strategy's channel lists name them
    public static final int CHANNEL_CSH = 0;
    /**
     * CHANNEL_CSH is 0, then 5 and 6 follow, and no values in between are named here.
     */
    public static final int CHANNEL_GDT = 5;
    public static final int CHANNEL_TOUTIAO = 6;

    // Ad server protocol: request kind ("k"), status code of a served answer
    public static final String REQUEST_KIND_AD = "k1";
    /**
     * No k2 kind is defined among these request kinds.
     */
    public static final String REQUEST_KIND_APP = "k3";
    public static final String REQUEST_KIND_BID = "k4";
    public static final String REQUEST_KIND_REPORT = "k5";
    public static final int STATUS_OK = 200;

    /**
     * The server answered, but without an ad for the slot.
     */
    public static final int ERROR_NO_AD = 2004;

    public static final String PARAM_INFO = "info";

    public static final String KEY_POPUP_DISABLED = "popupDisabled";
    public static final String KEY_BANNER_DISABLED = "bannerDisabled";
    public static final String KEY_FULL_DISABLED = "fullDisabled";
    public static final String KEY_COUNT = "count";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_IMAGE_WIDTH = "imageWidth";
    public static final String KEY_IMAGE_HEIGHT = "imageHeight";

    public static final String STRATEGY_KEY_ORIENTATION = "REWARD_VIDEO_ORIENTATION";

    /**
     * When passed as the click source to AdClickHandler, this tag makes the reported event name
     * "click_csh".
     */
    public static final String CLICK_SOURCE_CSH = "csh";

    /**
     * Reward video events use codes 1 to 8 and the video click uses 9, each distinct so it can be
     * told apart by value alone.
     */
    public static final int EVENT_REWARD_VIDEO_LOADED = 1;
    public static final int EVENT_REWARD_VIDEO_CACHED = 2;
    public static final int EVENT_REWARD_VIDEO_COMPLETE = 3;
    public static final int EVENT_REWARD_VIDEO_CLOSE = 4;
    public static final int EVENT_REWARD_VIDEO_ERROR = 5;
    public static final int EVENT_REWARD_VIDEO_VERIFY = 6;
    public static final int EVENT_REWARD_VIDEO_DOWNLOAD = 7;
    public static final int EVENT_REWARD_VIDEO_SHOW = 8;
    public static final int EVENT_VIDEO_CLICK = 9;

    /**
     * Download states use codes 0 to 5, from idle to installed.
     */
    public static final int DOWNLOAD_STATUS_IDLE = 0;
    public static final int DOWNLOAD_STATUS_ACTIVE = 1;
    public static final int DOWNLOAD_STATUS_PAUSED = 2;
    public static final int DOWNLOAD_STATUS_FAILED = 3;
    public static final int DOWNLOAD_STATUS_FINISHED = 4;
    public static final int DOWNLOAD_STATUS_INSTALLED = 5;
}
