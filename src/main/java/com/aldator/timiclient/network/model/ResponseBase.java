/*
 * Common parent of most response types. requestUserId is transient, so Java serialization skips
 * it.
 */
package com.aldator.timiclient.network.model;

public class ResponseBase {
    public transient long requestUserId;
}
