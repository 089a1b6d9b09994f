/*
 * Holds an access token, an int type and a uid for a social login.
 */
package com.aldator.timiclient.network.model;

public class ResponseLoginSns extends ResponseBase {

    public String accessToken;

    public int type;

    public String uid;

}
