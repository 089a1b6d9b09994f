/*
 * Holds three int counters and does not extend ResponseBase. Because data has this same type, a
 * nested payload parses into another instance.
 */
package com.aldator.timiclient.network.model;

public class ResponseRedDot {
    public ResponseRedDot data;
    public int notice;
    public int product;
    public int welfare;
}
