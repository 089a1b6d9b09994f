package com.taltetro.ad.sdk.http.bean.csh;

import java.io.Serializable;
import java.util.List;

/**
 * A reward video of the SDK's own server: its click tracking URLs and the error code it ended with.
 */
public class VideoAdItem implements Serializable {

    private List<String> clickUrls;
    private int errorCode;

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
