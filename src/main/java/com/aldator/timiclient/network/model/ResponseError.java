/*
 * Error reply made of a boolean result and a message.
 */
package com.aldator.timiclient.network.model;

public class ResponseError extends ResponseBase {
    public boolean result;
    public String message;
}
