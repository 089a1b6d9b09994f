/*
 * Holds a single int, new_count, for the number of new entries.
 */
package com.aldator.timiclient.network.model;

public class ResponseHasNew extends ResponseBase {
    public int new_count;
}
