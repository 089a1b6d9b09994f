package com.taltetro.ad.sdk.third.csh.callback;

import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.FlowInfo;

import java.util.List;

/**
 * Answer of a CshAdLoader: the feed ads and their group, or an error.
 */
public interface FeedListener {
    void onAdLoaded(List<AdItem> ads, FlowInfo flowInfo);

    void onError(int code, String msg);
}
