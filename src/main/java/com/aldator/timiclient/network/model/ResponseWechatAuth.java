/*
 * The amount arrives as int hundredths, and getAmount scales it by 0.01, so 150 gives about 1.5.
 */
package com.aldator.timiclient.network.model;

public class ResponseWechatAuth extends ResponseBase {
    public int amount;
    public String nickname;
    public String avatar;

    public double getAmount(){
        return amount * 0.01;
    }
}
