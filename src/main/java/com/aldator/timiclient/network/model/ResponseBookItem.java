/*
 * Returns books and items together as two lists, one of ResponseBook and one of ResponseItem.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class ResponseBookItem extends ResponseBase {

    public List<ResponseBook> book;

    public List<ResponseItem> item;

}
