/*
 * Parses one channel order and its weight from JSON. An absent "channels" array leaves the list
 * null.
 */
package com.taltetro.ad.sdk.http.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel order and the share (0..1) of loads that use it.
 */
public class ChannelWeight {

    static ChannelWeight fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        ChannelWeight weight = new ChannelWeight();
        // 0 when "weight" is missing or not a number.
        weight.weight = object.optDouble("weight", 0);
        JSONArray array = object.optJSONArray("channels");
        if (array != null) {
            weight.channels = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // A JSON null stays a null element, while an entry that is not a number becomes 0.
                // Example: [3, null, "x"] gives [3, null, 0].
                weight.channels.add(array.isNull(i) ? null : array.optInt(i));
            }
        }
        return weight;
    }

    private double weight;
    private List<Integer> channels;

    public double getWeight() {
        return weight;
    }

    public List<Integer> getChannels() {
        return channels;
    }
}
