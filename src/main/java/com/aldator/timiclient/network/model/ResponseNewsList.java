/*
 * Wraps a list of ResponseNews entries under the field data.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class ResponseNewsList extends ResponseBase {
    public List<ResponseNews> data;
}
