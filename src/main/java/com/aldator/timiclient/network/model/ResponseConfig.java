/*
 * Server configuration in which every value is held as a string, including flags such as isShare
 * and debug.
 */
package com.aldator.timiclient.network.model;

public class ResponseConfig extends ResponseBase {

    public String isShare;

    public String showType;

    public String bonusRate;

    public String shareRate;

    public String debug;

    public String upload;

    /**
     * These five popup flags start as "1", while the other fields start as null.
     */
    public String isPopupAd = "1";
    public String isPopupBudget = "1";
    public String isPopupSumDays = "1";
    public String isPopupNew = "1";
    public String isPopupLastMonth = "1";

    public String isThirdAd;

    public String loadAdOrder;

    /**
     * Prints only the share and rate fields and leaves out the popup flags, ad settings, debug and
     * upload.
     */
    @Override
    public String toString() {
        return "ResponseConfig{" +
                "isShare='" + isShare + '\'' +
                ", showType='" + showType + '\'' +
                ", bonusRate='" + bonusRate + '\'' +
                ", shareRate='" + shareRate + '\'' +
                '}';
    }
}
