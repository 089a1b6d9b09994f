/*
 * Turns the server's strategy JSON into objects. parse unwraps the text, and fromJson reads each
 * field with org.json opt getters, so missing keys become 0, "" or null instead of errors. Nested
 * parts go to their own fromJson. A list stays null when its array is absent, and is created,
 * possibly empty, when the array is present, so callers must tell null from empty. Entries that
 * give no object are left out, and the getters return the stored lists themselves.
 */
package com.taltetro.ad.sdk.http.bean;

import android.text.TextUtils;

import com.taltetro.ad.sdk.util.json.JsonArrays;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The display strategy of one code id, as the server sends it under "ret": limits, the weighted
 * channel lists, template settings and the extra strategy settings.
 */
public class AdShowStrategyInfo {

    /**
     * Null when the text is empty, is not JSON or has no "ret" object.
     */
    public static AdShowStrategyInfo parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            // optJSONObject yields null when "ret" is missing or is not an object, and fromJson
            // returns null for that. Invalid JSON text throws and ends up in the catch.
            return fromJson(new JSONObject(response).optJSONObject("ret"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static AdShowStrategyInfo fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        AdShowStrategyInfo info = new AdShowStrategyInfo();
        // Missing keys give "" for strings and 0 for ints. optInt also reads numeric strings, so
        // "3" gives 3.
        info.codeId = object.optString("codeId");
        info.channelId = object.optInt("channelId");
        info.displayLimit = DisplayLimit.fromJson(object.optJSONObject("displayLimit"));
        JSONArray weights = object.optJSONArray("channelWeights");
        if (weights != null) {
            info.channelWeights = new ArrayList<>();
            for (int i = 0; i < weights.length(); i++) {
                // optJSONObject(i) is null for an entry that is not an object, and
                // ChannelWeight.fromJson returns null for it, so it is dropped. Example:
                // [{"weight":0.5}, 7] gives one entry.
                ChannelWeight weight = ChannelWeight.fromJson(weights.optJSONObject(i));
                if (weight != null) {
                    info.channelWeights.add(weight);
                }
            }
        }
        info.searchConfig = SearchConfig.fromJson(object.optJSONObject("searchConfig"));
        JSONArray apks = object.optJSONArray("monitorApks");
        if (apks != null) {
            info.monitorApkList = new ArrayList<>();
            for (int i = 0; i < apks.length(); i++) {
                MonitorApkInfo apk = MonitorApkInfo.fromJson(apks.optJSONObject(i));
                if (apk != null) {
                    info.monitorApkList.add(apk);
                }
            }
        }
        info.imageConfig = ImageConfig.fromJson(object.optJSONObject("imageConfig"));
        // Width and height are 0 when the server leaves them out.
        info.imageWidth = object.optInt("imageWidth");
        info.imageHeight = object.optInt("imageHeight");
        info.feedRatios = JsonArrays.toStringList(object.optJSONArray("feedRatios"));
        // The JSON key is "settings", not "strategySettings".
        info.strategySettings = StrategySettings.fromJson(object.optJSONObject("settings"));
        return info;
    }

    private String codeId;
    private int channelId;
    private DisplayLimit displayLimit;
    private List<ChannelWeight> channelWeights;
    private SearchConfig searchConfig;
    private List<MonitorApkInfo> monitorApkList;
    private ImageConfig imageConfig;
    private int imageWidth;
    private int imageHeight;
    private List<String> feedRatios;
    private StrategySettings strategySettings;

    public String getCodeId() {
        return codeId;
    }

    public int getChannelId() {
        return channelId;
    }

    public DisplayLimit getDisplayLimit() {
        return displayLimit;
    }

    public List<ChannelWeight> getChannelWeights() {
        return channelWeights;
    }

    public SearchConfig getSearchConfig() {
        return searchConfig;
    }

    public List<MonitorApkInfo> getMonitorApkList() {
        return monitorApkList;
    }

    public ImageConfig getImageConfig() {
        return imageConfig;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public List<String> getFeedRatios() {
        return feedRatios;
    }

    public StrategySettings getStrategySettings() {
        return strategySettings;
    }

    /**
     * The keyed settings ("settings": {"configs": [...]}).
     */
    public static class StrategySettings {

        /**
         * Null only when "settings" is absent. A present object with no "configs" gives settings
         * with an empty list.
         */
        static StrategySettings fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            StrategySettings settings = new StrategySettings();
            JSONArray array = object.optJSONArray("configs");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    StrategyConfig config = StrategyConfig.fromJson(array.optJSONObject(i));
                    if (config != null) {
                        settings.configs.add(config);
                    }
                }
            }
            return settings;
        }

        /**
         * Created with the object and final, so getConfigs never returns null and fromJson only
         * appends to it.
         */
        private final List<StrategyConfig> configs = new ArrayList<>();

        public List<StrategyConfig> getConfigs() {
            return configs;
        }
    }
}
