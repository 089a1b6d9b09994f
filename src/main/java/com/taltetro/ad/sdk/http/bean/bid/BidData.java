/*
 * Holds a bid reply payload: a request id, a log time as a long, and a list of strings taken from
 * "adList".
 */
package com.taltetro.ad.sdk.http.bean.bid;

import com.taltetro.ad.sdk.util.json.JsonArrays;

import java.util.List;

import org.json.JSONObject;

public class BidData {
    public static BidData fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        BidData bidData = new BidData();
        // The JSON keys are lower case ("reqid", "logtime") while the fields are camel case; a
        // missing key gives an empty string or 0.
        bidData.setReqId(object.optString("reqid"));
        bidData.setLogTime(object.optLong("logtime"));
        bidData.setAdList(JsonArrays.toStringList(object.optJSONArray("adList")));
        return bidData;
    }

    private String reqId;
    private long logTime;
    private List<String> adList;

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public List<String> getAdList() {
        return adList;
    }

    public void setAdList(List<String> adList) {
        this.adList = adList;
    }
}
