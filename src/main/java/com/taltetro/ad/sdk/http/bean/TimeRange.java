/*
 * Parses a daily time range from JSON, keeping start and end as raw strings with no format check;
 * a null object gives null, a missing key an empty string.
 */
package com.taltetro.ad.sdk.http.bean;

import org.json.JSONObject;

/**
 * A period of the day, start and end as "HH:mm".
 */
public class TimeRange {

    static TimeRange fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        TimeRange range = new TimeRange();
        range.start = object.optString("start");
        range.end = object.optString("end");
        return range;
    }

    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
