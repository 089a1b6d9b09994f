/*
 * Mutable value holder for one category row: a title, a color, an icon resource, an amount, a type
 * value and an item count, all in public fields. The nested Builder creates two zero-valued
 * starting entries, buildIncomeCate with type value 0 and buildOutcomeCate with type value 1. Each
 * builder takes its icon from AppUtils.getTypeBigDrawableId using its own type value, and neither
 * reads its Context argument.
 */
package com.aldator.timiclient.domain;

import android.content.Context;

import com.aldator.timiclient.utils.AppUtils;

public class CategoryData {
    public String title;
    public int color;
    public int icoResId;
    public double num;
    public int typeValue;
    public int itemCount;

    public CategoryData() {
        super();
    }

    public CategoryData(int icoResId, String title, int color, double num, int typeValue, int itemCount) {
        this.icoResId = icoResId;
        this.title = title;
        this.color = color;
        this.num = num;
        this.typeValue = typeValue;
        this.itemCount = itemCount;
    }

    public static class Builder {
        public static CategoryData buildIncomeCate(Context mContext) {
            CategoryData data = new CategoryData();
            data.icoResId = AppUtils.getTypeBigDrawableId(0);
            data.title = "收入";
            // Both builders set the same color value.
            data.color = 375588740;
            data.num = 0;
            data.itemCount = 0;
            data.typeValue = 0;
            return data;
        }

        public static CategoryData buildOutcomeCate(Context mContext) {
            CategoryData data = new CategoryData();
            data.icoResId = AppUtils.getTypeBigDrawableId(1);
            data.title = "一般";
            data.color = 375588740;
            data.num = 0;
            data.itemCount = 0;
            data.typeValue = 1;
            return data;
        }
    }
}
