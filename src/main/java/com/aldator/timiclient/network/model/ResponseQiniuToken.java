/*
 * Holds a single token string for the Qiniu storage service.
 */
package com.aldator.timiclient.network.model;

public class ResponseQiniuToken extends ResponseBase {
    public String token;
}
