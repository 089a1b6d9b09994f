/*
 * Splits item types into two lists of RequestItemType, expend and income.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class ResponseItemTypeCollection extends ResponseBase {
    public List<RequestItemType> expend;
    public List<RequestItemType> income;
}
