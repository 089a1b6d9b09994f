/*
 * Login reply holding the User, an auth token and a boolean register flag.
 */
package com.aldator.timiclient.network.model;

import com.aldator.timiclient.domain.User;

public class ResponseLogin extends ResponseBase {

    public User user;

    public String authToken;

    public boolean register;

}
