/*
 * Asset figures kept as strings. Because data has this same type, a nested payload parses into one
 * more instance.
 */
package com.aldator.timiclient.network.model;

public class ResponseBankAssets extends ResponseBase {
    public String sign_flag;
    public String cur_income;
    public ResponseBankAssets data;
    public String total_income;
    public String total_inv_amt;
}
