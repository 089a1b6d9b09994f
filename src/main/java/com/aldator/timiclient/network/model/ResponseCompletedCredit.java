/*
 * Wraps a list of integers under the field data.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class ResponseCompletedCredit extends ResponseBase {
    public List<Integer> data;
}
