package com.aldator.timiclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.categoryDetail.CategoryDetailActivity;
import com.aldator.timiclient.domain.CategoryData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One bar per category for the analysis lists: icon, name, a bar as long as the category's share
 * of the largest amount, and the amount. Tapping a row opens the category's detail for the range.
 */
public class BarChartAdapter extends BaseAdapter {

    private final Context mContext;
    private List<CategoryData> mData = new ArrayList<>();
    private double mMax;
    private long mStartTime;
    private boolean mAllTime;

    public BarChartAdapter(Context context) {
        mContext = context;
    }

    /**
     * The last flag is true when the list covers all time; the detail screen then opens without a
     * date, otherwise on the month starting at startTime.
     */
    public void replaceDataAndNotify(List<CategoryData> data, long startTime, long endTime, boolean allTime) {
        mData = data == null ? new ArrayList<CategoryData>() : data;
        mStartTime = startTime;
        mAllTime = allTime;
        mMax = 0;
        for (CategoryData d : mData) {
            mMax = Math.max(mMax, d.num);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CategoryData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bar_chart, parent, false);
        }
        final CategoryData data = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(data.icoResId);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(data.title);
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(String.format("%.2f", data.num));

        // The bar and the empty rest share the row by weight, so 30 of a largest 120 fills a quarter.
        float ratio = mMax == 0 ? 0 : (float) (data.num / mMax);
        View bar = convertView.findViewById(R.id.view_bar);
        bar.setBackgroundColor(data.color);
        ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight = ratio;
        ((LinearLayout.LayoutParams) convertView.findViewById(R.id.view_rest).getLayoutParams()).weight = 1 - ratio;
        bar.requestLayout();

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryDetailActivity.invoke(mContext, data, mAllTime ? null : new Date(mStartTime));
            }
        });
        return convertView;
    }
}
