/*
 * Purchase record whose data field holds a nested list of records of the same type.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class ResponseStoreRecord {
    public long create_time;
    public List<ResponseStoreRecord> data;
    public int extend_days;
    public String order_code;
    public String order_name;
    public int order_price;
    public int order_status;
    public String pay_channel;
    public String pay_peroid;
    public long update_time;

    /**
     * Scales the int order_price by 0.01, so 250 gives about 2.5 as a double.
     */
    public double getOrder_price() {
        return order_price * 0.01;
    }
}
