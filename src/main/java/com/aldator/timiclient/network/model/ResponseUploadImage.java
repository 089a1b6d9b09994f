/*
 * Pairs the RequestUploadImage that was sent with the url returned for it.
 */
package com.aldator.timiclient.network.model;

public class ResponseUploadImage extends ResponseBase {
    public RequestUploadImage requestUploadImage;
    public String url;
}
