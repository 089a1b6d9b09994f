/*
 * Parses the display limits of a strategy from JSON. Every int falls back to 0 when its key is
 * missing, so an empty object reads as off, interval 0 in minutes, and daily limit 0.
 * forbiddenPeriods stays null unless the array is present.
 */
package com.taltetro.ad.sdk.http.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Display limits: on when enabled is 1; the interval counts minutes, or hours when intervalUnit is
 * not 0; dailyLimit caps shows per day; no ad shows inside a forbidden period.
 */
public class DisplayLimit {

    /**
     * A strategy without "displayLimit" therefore has a null getDisplayLimit, and callers have to
     * check for it.
     */
    static DisplayLimit fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        DisplayLimit limit = new DisplayLimit();
        limit.enabled = object.optInt("enabled");
        limit.interval = object.optInt("interval");
        limit.intervalUnit = object.optInt("intervalUnit");
        limit.dailyLimit = object.optInt("dailyLimit");
        JSONArray periods = object.optJSONArray("forbiddenPeriods");
        if (periods != null) {
            limit.forbiddenPeriods = new ArrayList<>();
            for (int i = 0; i < periods.length(); i++) {
                // Entries for which TimeRange.fromJson gives null are dropped, so the list may be
                // shorter than the JSON array.
                TimeRange range = TimeRange.fromJson(periods.optJSONObject(i));
                if (range != null) {
                    limit.forbiddenPeriods.add(range);
                }
            }
        }
        return limit;
    }

    private int enabled;
    private int interval;
    private int intervalUnit;
    private int dailyLimit;
    private List<TimeRange> forbiddenPeriods;

    public int getEnabled() {
        return enabled;
    }

    public int getInterval() {
        return interval;
    }

    public int getIntervalUnit() {
        return intervalUnit;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public List<TimeRange> getForbiddenPeriods() {
        return forbiddenPeriods;
    }
}
