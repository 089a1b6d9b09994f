/*
 * Wraps a bid reply: the shared status plus the BidData parsed from the "ret" object.
 */
package com.taltetro.ad.sdk.http.bean.bid;

import com.taltetro.ad.sdk.http.bean.BaseResponse;
import com.taltetro.ad.sdk.http.bean.ResponseStatus;

import org.json.JSONObject;

public class BidResponse extends BaseResponse {

    /**
     * An absent or non-object "status" or "ret" makes optJSONObject return null, so that field
     * stays null.
     */
    public static BidResponse fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        BidResponse response = new BidResponse();
        response.setStatus(ResponseStatus.fromJson(object.optJSONObject("status")));
        response.setBidData(BidData.fromJson(object.optJSONObject("ret")));
        return response;
    }

    private BidData bidData;

    public BidData getBidData() {
        return bidData;
    }

    public void setBidData(BidData bidData) {
        this.bidData = bidData;
    }
}
