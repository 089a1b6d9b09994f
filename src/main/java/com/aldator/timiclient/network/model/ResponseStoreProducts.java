/*
 * Store product whose prices are kept as int hundredths, which the getters scale by 0.01 into
 * doubles. The data field has this same type and holds a nested list of products. The class does
 * not extend ResponseBase.
 */
package com.aldator.timiclient.network.model;

import java.util.List;

public class ResponseStoreProducts{
    public long create_time;
    public List<ResponseStoreProducts> data;
    public long expire_time;
    public int is_purchased;
    public int product_forever;
    public int product_forever_discount;
    public int product_forever_extension;
    public int product_id;
    public String product_intro;
    public int product_month;
    public int product_month_discount;
    public int product_month_extension;
    public String product_name;
    public int product_year;
    public int product_year_discount;
    public int product_year_extension;
    public long update_time;

    /**
     * Returns true only when is_purchased is exactly 1. A value of 0, or any other value, gives
     * false.
     */
    public boolean is_purchased(){
        return is_purchased == 1;
    }

    /**
     * Multiplies the stored int by 0.01, so 1299 gives about 12.99. The result is a double and can
     * carry a tiny floating-point error. The other price getters work the same way.
     */
    public double getProduct_month_discount() {
        return product_month_discount * 0.01;
    }

    public double getProduct_month() {
        return product_month * 0.01;
    }

    public double getProduct_year_discount() {
        return product_year_discount * 0.01;
    }

    public double getProduct_year() {
        return product_year * 0.01;
    }

    public double getProduct_forever() {
        return product_forever * 0.01;
    }

    public double getProduct_forever_discount() {
        return product_forever_discount * 0.01;
    }
}
