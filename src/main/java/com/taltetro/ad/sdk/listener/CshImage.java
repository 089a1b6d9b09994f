package com.taltetro.ad.sdk.listener;

/**
 * One image of a native ad.
 */
public interface CshImage {
    String getImageUrl();
}
