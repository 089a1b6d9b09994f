/*
 * Parses the install-monitoring setting from JSON, keeping only its mode string; a null object
 * gives a null config.
 */
package com.taltetro.ad.sdk.http.bean;

import org.json.JSONObject;

/**
 * Install monitoring switch; mode "none" turns it off.
 */
public class SearchConfig {

    static SearchConfig fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        SearchConfig config = new SearchConfig();
        // optString gives an empty string when "mode" is absent, so getMode does not return null
        // for a parsed config.
        config.mode = object.optString("mode");
        return config;
    }

    private String mode;

    public String getMode() {
        return mode;
    }
}
