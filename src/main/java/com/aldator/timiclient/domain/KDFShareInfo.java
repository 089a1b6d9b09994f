package com.aldator.timiclient.domain;

/**
 * The "param" of a card-store share action, parsed with fastjson.
 */
public class KDFShareInfo {
    public String qrPic;
}
