/*
 * Compound view that compares a category's current value with a reference value: it shows the
 * change as a percentage with an arrow, a label with the absolute change or a "roughly flat" note,
 * and passes the percentage to a NormalDistrView as its skewness. Text and the curve are updated
 * together in setData, and getData returns the last data set, or null after a null setData.
 */
package com.aldator.timiclient.analysis.overview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.domain.CategoryData;

public class CurveView extends LinearLayout {
    private ViewGroup mTopVg;
    private TextView mDescTv1;
    private TextView mDescTv2;
    private TextView mDescTv3;
    private NormalDistrView mNdView;
    private Data mData;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_curve, this, true);
        mTopVg = (ViewGroup) this.findViewById(R.id.vg_top);
        mDescTv1 = (TextView) findViewById(R.id.tv_cv_des_1);
        mDescTv2 = (TextView) findViewById(R.id.tv_cv_des_2);
        mDescTv3 = (TextView) findViewById(R.id.tv_cv_des_3);
        mNdView = (NormalDistrView) findViewById(R.id.nd_view);

        // Styleable index 0 is a boolean that hides the top group when true.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CurveView);
        boolean hideTop = array.getBoolean(0, false);
        if (hideTop) {
            mTopVg.setVisibility(GONE);
        }
        array.recycle();
    }

    public void setData(String categoryName, double value, double referenceValue, @ColorInt int color) {
        Data data = new Data();
        data.previousValue = referenceValue;
        data.label = categoryName;
        data.value = value;
        data.color = color;
        setData(data);
    }

    /**
     * @param data 设置数据，关联控件联动变化
     */
    public void setData(Data data) {
        // Null resets every text to a placeholder and clears the curve.
        if (data == null) {
            mData = null;
            mDescTv1.setText("0%");
            mDescTv2.setText("无分类");
            mDescTv3.setText("0.00元");
            mNdView.setData(null);
            return;
        }
        mData = data;
        //1、计算百分比
        double preVal = mData.previousValue == 0 ? 0.001 : mData.previousValue;
        double val = mData.value;
        double num = val - mData.previousValue;
        // Rounded percent change clamped into int range before the cast: reference 200 and value
        // 250 give 50 / 200 * 100 = 25.
        int per = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(num / preVal * 100)));

        SpannableString topTxt;
        // Changes of 1000 percent or more either way collapse to a fixed capped label; the others
        // show the magnitude with an up or down arrow, or no arrow at 0.
        if (per >= 1000) {
            topTxt = toSpannableString("↑999%+");
        } else if (per > 0 && per < 1000) {
            topTxt = toSpannableString(String.format("↑%d%%", per));
        } else if (per == 0) {
            topTxt = toSpannableString(String.format("%d%%", per));
        } else if (per < 0 && per > -1000) {
            topTxt = toSpannableString(String.format("↓%d%%", -per));
        } else {
            topTxt = toSpannableString("↓999%+");
        }

        //2、计算与上次相比的差异
        String desTxt2;
        SpannableString desTxt3;
        // Under 5 percent either way counts as roughly flat. Otherwise the absolute difference,
        // not the percentage, is shown to two decimals: 250 against 200 shows an up arrow and
        // 50.00.
        if (Math.abs(per) < 5) {
            desTxt2 = String.format("%s", mData.label);
            desTxt3 = toSpannableString("基本持平");
        } else if (num > 0) {
            desTxt2 = String.format("%s", mData.label);
            String desNum = String.format("%.2f", num);
            desTxt3 = toSpannableString("↑" + desNum);
        } else {
            desTxt2 = String.format("%s", mData.label);
            String desNum = String.format("%.2f", -num);
            desTxt3 = toSpannableString("↓" + desNum);
        }

        //3、设置信息,关联曲线走势图控件
        mDescTv1.setText(topTxt);
        mDescTv2.setText(desTxt2);
        mDescTv3.setText(desTxt3);

        NormalDistrView.Data ndData = new NormalDistrView.Data();
        ndData.lineColor = mData.color;
        // The same clamped percentage drives the curve's skew.
        ndData.skewness = per;
        mNdView.setData(ndData);
    }

    public Data getData() {
        return mData;
    }

    public static class Data {
        public String label;
        @ColorInt
        public int color;
        public double previousValue;
        public double value;

        public CategoryData category;
    }

    /**
     * Colours every up-arrow and every down-arrow character with its own fixed colour, leaving the
     * rest of the text unstyled; empty or null text gives an empty span.
     */
    private SpannableString toSpannableString(String text) {
        SpannableString spannableString;
        if (!TextUtils.isEmpty(text)) {
            spannableString = new SpannableString(text);
            // Each search starts one past the last match, so all occurrences are found.
            for (int i = -1; (i = text.indexOf("↑", i + 1)) != -1; ) {
                spannableString.setSpan(new ForegroundColorSpan(0xFFD0021B), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (int i = -1; (i = text.indexOf("↓", i + 1)) != -1; ) {
                spannableString.setSpan(new ForegroundColorSpan(0xFFB8BD00), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

}
