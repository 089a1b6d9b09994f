/*
 * Reply to an e-mail reset request, holding only a message.
 */
package com.aldator.timiclient.network.model;

public class ResponseResetEMail extends ResponseBase {
    public String message;
}
