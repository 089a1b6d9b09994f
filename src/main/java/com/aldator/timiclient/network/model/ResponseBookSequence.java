/*
 * Carries a sequence, kept as a string, together with the id of its user.
 */
package com.aldator.timiclient.network.model;

public class ResponseBookSequence extends ResponseBase {
    public String sequence;
    public long userId;
}
