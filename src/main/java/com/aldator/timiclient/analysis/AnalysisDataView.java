/*
 * Compound view that shows three title and value pairs in left, middle and right slots, inflated
 * from view_analysis_data into this frame. Each slot has two setters: one formats a number with
 * AppUtils.formatValue and the unit 元, and the other shows the given text as it is. Both setters
 * keep the current title when the title is null.
 */
package com.aldator.timiclient.analysis;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.AppUtils;

public class AnalysisDataView extends FrameLayout {
    private TextView mDataTitleView1;
    private TextView mDataValueView1;
    private TextView mDataTitleView2;
    private TextView mDataValueView2;
    private TextView mDataTitleView3;
    private TextView mDataValueView3;

    public AnalysisDataView(Context context) {
        this(context, null);
    }

    public AnalysisDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No attribute is read from the styled array; it is obtained and recycled at once.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnalysisTitleView, defStyleAttr, 0);
        typedArray.recycle();
        init(context);
    }

    private void init(Context context) {
        // Attaching the layout to this frame makes its views children of this view, so the $
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_analysis_data, this, true);

        mDataTitleView1 = $(R.id.tv_data_title_1);
        mDataValueView1 = $(R.id.tv_data_value_1);
        mDataTitleView2 = $(R.id.tv_data_title_2);
        mDataValueView2 = $(R.id.tv_data_value_2);
        mDataTitleView3 = $(R.id.tv_data_title_3);
        mDataValueView3 = $(R.id.tv_data_value_3);
    }

    /**
     * A null title keeps the current title. A numeric value is formatted by AppUtils.formatValue
     * with the 元 unit. Int arguments widen to this overload.
     */
    public void setLeftData(CharSequence titleStr, double value) {
        if (titleStr != null) {
            mDataTitleView1.setText(titleStr);
        }
        mDataValueView1.setText(AppUtils.formatValue(value, null, "元"));
    }

    /**
     * The right slot uses the third title and value pair.
     */
    public void setRightData(CharSequence titleStr, double value) {
        if (titleStr != null) {
            mDataTitleView3.setText(titleStr);
        }
        mDataValueView3.setText(AppUtils.formatValue(value, null, "元"));
    }

    /**
     * The middle slot uses the second title and value pair.
     */
    public void setMiddleData(CharSequence titleStr, double value) {
        if (titleStr != null) {
            mDataTitleView2.setText(titleStr);
        }
        mDataValueView2.setText(AppUtils.formatValue(value, null, "元"));
    }

    /**
     * Only a null title is skipped, so passing "" clears the title, and an empty value clears the
     * value text.
     */
    public void setLeftData(CharSequence titleStr, CharSequence value) {
        if (titleStr != null) {
            mDataTitleView1.setText(titleStr);
        }
        mDataValueView1.setText(value);
    }

    public void setRightData(CharSequence titleStr, CharSequence value) {
        if (titleStr != null) {
            mDataTitleView3.setText(titleStr);
        }
        mDataValueView3.setText(value);
    }

    public void setMiddleData(CharSequence titleStr, CharSequence value) {
        if (titleStr != null) {
            mDataTitleView2.setText(titleStr);
        }
        mDataValueView2.setText(value);
    }

    /**
     * The result type is inferred from the assignment target, so a view of a different class fails
     * with a ClassCastException where the result is assigned.
     */
    public <T extends View> T $(@IdRes int resId) {
        return findViewById(resId);
    }
}
