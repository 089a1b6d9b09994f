/*
 * Shows search results in a RecyclerView as one list whose first entry is a title row holding the
 * keyword, followed by the matching Item records. setData replaces the contents and redraws. Each
 * entry's view type comes from its runtime class, and each type has its own holder. Result rows
 * highlight the keyword in the type name and remark, trimming long text around the first match,
 * and open the bill detail screen when tapped.
 */
package com.aldator.timiclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.dailyBill.DailyBillActivity;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * desc: 搜索结果ListAdapter
 */

public class SearchItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int TYPE_LIST_TITLE = 0x01;
    private static final int TYPE_REMARK = 0x02;
    private LayoutInflater mLayoutInflater;
    /**
     * Read by every result row while binding, so setData must set it before rows are bound.
     */
    private String keyword = "";
    private Context mContext;
    /**
     * Raw list mixing one HeaderTitle with Item objects; getItemViewType tells them apart with
     * instanceof.
     */
    private final List mDatas = new ArrayList<>();

    public SearchItemListAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * @param dataList 搜索返回结果List
     */
    public void setData(String keyword, List<Item> dataList) {
        // The title row is always added, so after any call the list holds at least one entry, even
        // with no results.
        mDatas.clear();
        this.keyword = keyword;
        mDatas.add(new HeaderTitle(keyword));
        if (dataList != null && dataList.size() > 0) {
            mDatas.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_LIST_TITLE:
                holder = new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_title, parent, false));
                break;

            case TYPE_REMARK:
                holder = new RemarkViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same type code as onCreateViewHolder, so the holder cast agrees with the
        // entry cast.
        switch (getItemViewType(position)) {
            case TYPE_LIST_TITLE:
                HeaderTitle headerTitle = (HeaderTitle) mDatas.get(position);
                ((TitleViewHolder) holder).bindData(headerTitle);
                break;
            case TYPE_REMARK:
                Item item = (Item) mDatas.get(position);
                ((RemarkViewHolder) holder).bindData(item);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object data = mDatas.get(position);
        if (data instanceof HeaderTitle) {
            return TYPE_LIST_TITLE;
        } else if (data instanceof Item) {
            return TYPE_REMARK;
        }
        // -1 for any other object; setData only inserts the two classes handled above.
        return -1;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    class HeaderTitle {
        String keyword;

        HeaderTitle(String keyword) {
            this.keyword = keyword;
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        HeaderTitle mData;
        TextView mTitleTv;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTitleTv = (TextView) itemView.findViewById(R.id.item_search_tv_title);
        }

        void bindData(HeaderTitle data) {
            this.mData = data;
            mTitleTv.setText(this.mData.keyword);
        }
    }

    class RemarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Item mItem;
        ImageView mImgIv;
        TextView amountTv;
        TextView remarkTv;
        TextView typeTv;
        TextView dateTv;

        public RemarkViewHolder(View itemView) {
            super(itemView);
            mImgIv = (ImageView) itemView.findViewById(R.id.search_item_iv_img);
            amountTv = (TextView) itemView.findViewById(R.id.search_item_tv_amount);
            dateTv = (TextView) itemView.findViewById(R.id.search_item_tv_date);
            remarkTv = (TextView) itemView.findViewById(R.id.search_item_tv_remark);
            typeTv = (TextView) itemView.findViewById(R.id.search_item_tv_type);
            itemView.setOnClickListener(this);
        }

        void bindData(Item item) {
            this.mItem = item;
            int color = android.support.v4.content.res.ResourcesCompat.getColor(mContext.getResources(),R.color.color_F5A623, null);
            mImgIv.setImageResource(AppUtils.getTypeBigDrawableId(item.getItemType()));
            typeTv.setText(getHighLightKeyWord(color, item.getItemTypeName(), keyword));
            // Two decimals after a yen sign; for example, 12.5 becomes ¥12.50.
            amountTv.setText(String.format("¥%.2f", item.getItemMoney()));
            // Visibility is set in both branches because holders are reused for items with and
            // without remarks.
            if(TextUtils.isEmpty(item.getRemark())){
                remarkTv.setVisibility(View.GONE);
            }else{
                remarkTv.setVisibility(View.VISIBLE);
                remarkTv.setText(getHighLightKeyWord(color, item.getRemark(), keyword));
            }
            dateTv.setText(DateUtils.formatChineseDate(item.getItemCreate()));
        }

        @Override
        public void onClick(View v) {
            //搜索结果打开账目详情页面
            DailyBillActivity.invoke((Activity) mContext, new Date(mItem.getItemCreate()), mItem, mImgIv);
        }
    }

    /**
     * 截取关键字附近的字符串，用于关键字高亮显示
     */
    public static String getSubString(String data, String keyword) {
        // Keeps at most 8 characters besides the keyword and marks each cut end with an ellipsis.
        // Example: 20-character data with a 2-character keyword at index 10. Index 10 is past the
        // head limit of 4 and 8 characters follow the match, so the middle branch returns the
        // ellipsis, substring(6, 16) and another ellipsis.
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        int len = 8;
        if (data != null) {
            int keylen = keyword.length();
            int datalen = data.length();
            // Text at most 8 characters longer than the keyword is returned whole; keyword must be
            // non-null whenever data is.
            if (datalen - keylen <= len) {
                return data;
            } else {
                // A keyword not found gives -1, which takes the head branch and keeps the first
                // keylen + 8 characters.
                pos = data.indexOf(keyword);
                if (pos <= len / 2 ) { //在头部或者头尾共用
                    sb.append(data.substring(0, keylen + len));
                    sb.append("……");
                } else if (datalen - pos - keylen <= len / 2) { //在尾部或者头尾共用
                    sb.append("……");
                    sb.append(data.substring(datalen - keylen - len));
                } else { //正常情况
                    sb.append("……");
                    sb.append(data.substring(pos - len / 2, pos + keylen + len / 2));
                    sb.append("……");
                }
                data = sb.toString();
            }
        } else {
            // Null data yields an empty string.
            sb.append("");
            data = sb.toString();
        }
        return data;
    }

    /**
     * Trims text with getSubString, then colors each keyword occurrence left in the trimmed text
     * with its own span, so several matches all get highlighted.
     */
    public static SpannableString getHighLightKeyWord(int color, String text, String keyword) {
        SpannableString ssb = null;
        ssb = new SpannableString(getSubString(text, keyword));
        //按字面匹配关键字
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(ssb);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
