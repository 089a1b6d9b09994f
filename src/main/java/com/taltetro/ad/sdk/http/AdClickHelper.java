/*
 * Keeps per-code-id state in one private SharedPreferences file and sends the SDK's calls to the
 * ad server and to the ads' tracking URLs. Every server call starts in params, which adds the code
 * id and the request kind "k". Calls that expect an answer go through request, which parses it,
 * and reports go through report, where a failure is only logged. The keys have a prefix for their
 * purpose, the strategy text sits under the bare code id, and channel mappings sit under code id
 * plus request id. reportChannelResults reads back the load time, load info and strategy flag, so
 * those need to be saved before it runs.
 */
package com.taltetro.ad.sdk.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.taltetro.ad.sdk.config.RewardVideoAdConfiguration;
import com.taltetro.ad.sdk.hack.HttpCallback;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.Marker;
import com.taltetro.ad.sdk.http.bean.RequestParams;
import com.taltetro.ad.sdk.http.bean.app.AppResponse;
import com.taltetro.ad.sdk.http.bean.bid.BidResponse;
import com.taltetro.ad.sdk.http.bean.csh.AdResponse;
import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.http.bean.csh.callback.ClickInfoCallback;
import com.taltetro.ad.sdk.http.net.Request;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.ClickInfoBinder;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.MacroUtil;
import com.taltetro.ad.sdk.util.TimeUtils;
import com.taltetro.ad.sdk.util.json.JsonArrays;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The SDK's bookkeeping per code id (cached strategy and channel mapping, show and load times,
 * daily show count), its calls to the ad server (ads, channel mapping, bids, reports) and its
 * calls to the tracking URLs of ads.
 */
public class AdClickHelper {

    private static final String TAG = "AdClickHelper";
    /**
     * Name of the preferences file that every read and write here uses. Renaming it leaves all
     * values stored so far unreachable.
     */
    private static final String PREFS = "csh_ad_sdk";

    /**
     * Install monitoring, switched by the strategy's search config.
     */
    public static boolean searchMonitorEnabled = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this sees the new value.
     */
    public static void saveValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A missing key gives "" rather than null, which is why callers test with TextUtils.isEmpty.
     */
    private static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * The strategy answer last stored for the code id, or null.
     */
    public static AdShowStrategyInfo getCachedStrategy(Context context, String codeId) {
        // A missing key comes back as "", and parse turns "" into null.
        return AdShowStrategyInfo.parse(getValue(context, codeId));
    }

    public static Long getLastShowTime(Context context, String codeId) {
        // 0 when no show has been recorded for the code id. The boxed Long returned here is never
        // null.
        return prefs(context).getLong("show_time_" + codeId, 0L);
    }

    /**
     * Records a show: its time, and one more show for the day.
     */
    public static void saveShowTime(Context context, String codeId, long time) {
        // If TimeUtils.isSameDay puts the new show on the day of the last stored one, the stored
        // count goes up by one; otherwise the count restarts at 1. Example: count 3 after a show
        // at 09:00, then a show at 14:00 the same day gives 4, and a show the next day gives 1.
        boolean sameDay = TimeUtils.isSameDay(time, getLastShowTime(context, codeId));
        int count = sameDay ? getDailyShowCount(context, codeId) + 1 : 1;
        // Time and count go into one edit, so the two keys are updated together.
        prefs(context).edit().putLong("show_time_" + codeId, time)
                .putInt("show_count_" + codeId, count).apply();
    }

    public static int getDailyShowCount(Context context, String codeId) {
        return prefs(context).getInt("show_count_" + codeId, 0);
    }

    /**
     * Overwrites the day's count without touching the stored show time.
     */
    public static void saveDailyShowCount(Context context, String codeId, int count) {
        prefs(context).edit().putInt("show_count_" + codeId, count).apply();
    }

    public static void saveLoadTime(Context context, String codeId, long time) {
        prefs(context).edit().putLong("load_time_" + codeId, time).apply();
    }

    public static void saveLoadInfo(Context context, String codeId, String info) {
        prefs(context).edit().putString("load_info_" + codeId, info).apply();
    }

    public static void saveStrategyFlag(Context context, String codeId, int flag) {
        prefs(context).edit().putInt("strategy_flag_" + codeId, flag).apply();
    }

    /**
     * The channel mapping cached by cacheAppResponse under codeId + requestId, or null.
     */
    public static AppResponse getCachedAppResponse(Context context, int requestId, String codeId) {
        // The key is the code id followed directly by the request id, e.g. "ab" and 12 give
        // "ab12". cacheAppResponse has to be given that same string for the value to be found.
        String cached = getValue(context, codeId + requestId);
        if (TextUtils.isEmpty(cached)) {
            return null;
        }
        // Text that is not valid JSON, or that AppResponse.fromJson rejects, is treated like a
        // missing entry, so the caller sees null.
        try {
            return AppResponse.fromJson(new JSONObject(cached));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key is used as given and is not built here.
     */
    public static void cacheAppResponse(Context context, String key, String response) {
        saveValue(context, key, response);
    }

    /**
     * Asks the server which app id and slot id of the channel stand for the code id.
     */
    public static void requestAppResponse(Context context, int channelId, String codeId, final APICallback<AppResponse> callback) {
        RequestParams params = params(context, codeId, AdConstants.REQUEST_KIND_APP);
        params.put("channelId", channelId);
        request(params, new Parser<AppResponse>() {
            @Override
            public AppResponse parse(JSONObject json) throws Exception {
                return AppResponse.fromJson(json);
            }
        }, callback);
    }

    /**
     * Asks the server for the SDK's own ads of the code id.
     */
    public static void requestAd(Context context, int channelId, String codeId, final APICallback<AdResponse> callback) {
        RequestParams params = params(context, codeId, AdConstants.REQUEST_KIND_AD);
        params.put("channelId", channelId);
        request(params, new Parser<AdResponse>() {
            @Override
            public AdResponse parse(JSONObject json) throws Exception {
                return AdResponse.fromJson(json);
            }
        }, callback);
    }

    /**
     * Sends the ads a channel returned; the server may answer with the ones to show.
     */
    public static void reportFeedAds(Context context, String codeId, int requestId, String channelAppId,
                                     JSONArray ads, final APICallback<BidResponse> callback) {
        // The request id travels under the name "channelId" here, as it does in rewardVideoData.
        RequestParams params = params(context, codeId, AdConstants.REQUEST_KIND_BID);
        params.put("channelId", requestId);
        params.put("channelAppId", channelAppId);
        // A null list is sent as the text "[]", so the field is always present.
        params.put("ads", ads == null ? "[]" : ads.toString());
        request(params, new Parser<BidResponse>() {
            @Override
            public BidResponse parse(JSONObject json) throws Exception {
                return BidResponse.fromJson(json);
            }
        }, callback);
    }

    /**
     * Lets one sending path serve every answer type. An exception that parse throws is caught in
     * request and turned into onFailure.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /**
     * RequestParams already holds pkg and appId when this runs, then codeId and "k" are added; the
     * LinkedHashMap keeps that order in the body.
     */
    private static RequestParams params(Context context, String codeId, String kind) {
        RequestParams params = new RequestParams(context);
        params.setCodeId(codeId);
        params.put("k", kind);
        return params;
    }

    /**
     * Sends the request; an answer is parsed and handed to the callback, a failure or an answer
     * that can't be parsed reaches onFailure.
     */
    private static <T> void request(RequestParams params, final Parser<T> parser, final APICallback<T> callback) {
        HttpRequester.request(params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Parsing and the callback share one try block. Invalid JSON, a parser
                    // exception, or an exception thrown by the callback's own onResponse or
                    // onSuccess all reach onFailure with code 0, and a null exception message
                    // becomes the text "null".
                    callback.onResponse(response, parser.parse(new JSONObject(response)));
                } catch (Exception e) {
                    callback.onFailure(0, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * One channel's outcome for a load: status 1 loaded, 0 failed with the error code.
     */
    public static Object buildChannelResult(int channelId, String errorCode, int status, String channelCodeId,
                                            long requestTime, int extra) {
        JSONObject result = new JSONObject();
        JsonArrays.put(result, "channelId", channelId);
        JsonArrays.put(result, "errorCode", errorCode);
        JsonArrays.put(result, "status", status);
        JsonArrays.put(result, "channelCodeId", channelCodeId);
        JsonArrays.put(result, "requestTime", requestTime);
        // Measured when this method runs, in milliseconds, so requestTime must come from
        // System.currentTimeMillis. Example: requestTime 1000 and a call at 1350 give costTime
        // 350.
        JsonArrays.put(result, "costTime", System.currentTimeMillis() - requestTime);
        JsonArrays.put(result, "extra", extra);
        return result;
    }

    /**
     * Reports the channel outcomes of a load; flag -2 when an ad loaded, -1 when every channel
     * failed.
     */
    public static void reportChannelResults(Context context, String codeId, int flag, Map<String, Object> results) {
        JSONObject data = new JSONObject();
        JsonArrays.put(data, "flag", flag);
        // A null map becomes an empty object. Otherwise the entries of the map become the fields
        // of the object.
        JsonArrays.put(data, "results", results == null ? new JSONObject() : new JSONObject(results));
        // Reads back what saveLoadTime, saveLoadInfo and saveStrategyFlag stored. If nothing was
        // saved, 0, "" and 0 are sent.
        JsonArrays.put(data, "loadTime", prefs(context).getLong("load_time_" + codeId, 0L));
        JsonArrays.put(data, "loadInfo", getValue(context, "load_info_" + codeId));
        JsonArrays.put(data, "strategyFlag", prefs(context).getInt("strategy_flag_" + codeId, 0));
        report(context, codeId, "channel", data);
    }

    public static void reportError(Context context, String codeId, int code, String msg, int adType) {
        JSONObject data = new JSONObject();
        JsonArrays.put(data, "code", code);
        JsonArrays.put(data, "msg", msg);
        JsonArrays.put(data, "adType", adType);
        report(context, codeId, "error", data);
    }

    public static void reportRewardVideoEvent(Context context, int event, String codeId, String channelAppId,
                                              int requestId, RewardVideoAdConfiguration config) {
        // The three reward-video reports share the type "reward_video" and the same base fields.
        // They differ only in the fields added after rewardVideoData.
        report(context, codeId, "reward_video", rewardVideoData(event, channelAppId, requestId, config));
    }

    public static void reportRewardVerify(Context context, int event, String codeId, String channelAppId, int requestId,
                                          RewardVideoAdConfiguration config, boolean rewardVerify, int rewardAmount,
                                          String rewardName) {
        JSONObject data = rewardVideoData(event, channelAppId, requestId, config);
        JsonArrays.put(data, "rewardVerify", rewardVerify);
        JsonArrays.put(data, "rewardAmount", rewardAmount);
        JsonArrays.put(data, "rewardName", rewardName);
        report(context, codeId, "reward_video", data);
    }

    public static void reportDownloadEvent(Context context, int event, String codeId, String channelAppId, int requestId,
                                           RewardVideoAdConfiguration config, int downloadStatus) {
        JSONObject data = rewardVideoData(event, channelAppId, requestId, config);
        JsonArrays.put(data, "downloadStatus", downloadStatus);
        report(context, codeId, "reward_video", data);
    }

    private static JSONObject rewardVideoData(int event, String channelAppId, int requestId, RewardVideoAdConfiguration config) {
        JSONObject data = new JSONObject();
        JsonArrays.put(data, "event", event);
        JsonArrays.put(data, "channelId", requestId);
        JsonArrays.put(data, "channelAppId", channelAppId);
        // With a null configuration the "userId" field is left out entirely.
        if (config != null) {
            JsonArrays.put(data, "userId", config.getUserID());
        }
        return data;
    }

    /**
     * A named event of a channel's ad, e.g. "onAdShow".
     */
    public static void reportEvent(Context context, int channelId, String codeId, String channelCodeId, String action) {
        JSONObject data = new JSONObject();
        JsonArrays.put(data, "channelId", channelId);
        JsonArrays.put(data, "channelCodeId", channelCodeId);
        JsonArrays.put(data, "action", action);
        report(context, codeId, "event", data);
    }

    public static void reportClick(Context context, int event, String codeId, String adId) {
        JSONObject data = new JSONObject();
        JsonArrays.put(data, "event", event);
        JsonArrays.put(data, "adId", adId);
        report(context, codeId, "click", data);
    }

    /**
     * Fire-and-forget: a served answer is ignored, a failure is only logged, and nothing is
     * retried.
     */
    private static void report(Context context, String codeId, String type, JSONObject data) {
        RequestParams params = params(context, codeId, AdConstants.REQUEST_KIND_REPORT);
        params.put("type", type);
        params.put("data", data.toString());
        HttpRequester.request(params, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int code, String msg) {
                CshLogger.d(TAG, "report not taken: " + code + " " + msg);
            }
        });
    }

    /**
     * The view is not used, and the URLs are called unchanged, as reportShow with replaceMacros
     * false would call them.
     */
    public static void reportShow(Context context, List<String> urls, View view) {
        reportUrls(context, urls);
    }

    /**
     * Calls the show tracking URLs of an ad; with replaceMacros the view's size and the time are
     * filled in first.
     */
    public static void reportShow(Context context, List<String> urls, View view, boolean replaceMacros) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // The click position is passed as null because a show has none.
            reportUrl(replaceMacros ? MacroUtil.replaceMacros(url, null, view, context) : url);
        }
    }

    /**
     * Makes a click on the view call the click tracking URLs, with the click position filled in.
     */
    public static void registerClick(final Context context, final List<String> urls, final View view) {
        if (view == null || urls == null) {
            return;
        }
        // A one-element array lets the binder callback store a value that the click listener can
        // read later. It stays null until ClickInfoBinder reports a position, so a click before
        // that fills the macros without one.
        final ClickPosition[] position = new ClickPosition[1];
        ClickInfoBinder.bind(view, new ClickInfoCallback() {
            @Override
            public void onClickInfo(ClickPosition clickPosition) {
                position[0] = clickPosition;
            }
        });
        // Replaces any click listener already set on the view, and every click calls all the URLs
        // again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String url : urls) {
                    reportUrl(MacroUtil.replaceMacros(url, position[0], v, context));
                }
            }
        });
    }

    /**
     * Calls each tracking URL once; the answers are not read.
     */
    public static void reportUrls(Context context, List<String> urls) {
        // A null list does nothing. Empty entries are skipped one by one in reportUrl.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            reportUrl(url);
        }
    }

    private static void reportUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // No callback is passed, so the answer and any failure go unseen.
            new Request(url, null, null).execute();
        }
    }

    /**
     * Calls one tracking URL: a 2xx answer is a success, any other answer an error, and no answer
     * a failed request that the callback may retry.
     */
    public static void requestTracking(Context context, String url, final APIThirdCallback<Marker> callback) {
        // An empty URL returns without calling the callback at all, so the caller gets no answer.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Request(url, null, new Request.Callback() {
            @Override
            public void onResponse(Request request, int httpCode, String body) {
                // Only 200–299 counts as success, e.g. 204 succeeds and 404 goes to onError. The
                // Marker carries nothing from the body.
                if (httpCode >= 200 && httpCode < 300) {
                    callback.onSuccess(new Marker());
                } else {
                    callback.onError(httpCode, "HTTP " + httpCode);
                }
            }

            @Override
            public void onFailure(Request request, int code, String msg) {
                // The Request itself is handed over so the caller can send it again.
                callback.onRequestFailed(code, msg, request);
            }
        }).execute();
    }
}
