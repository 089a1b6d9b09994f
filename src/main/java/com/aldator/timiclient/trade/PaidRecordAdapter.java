/*
 * Renders each purchase record into an item_paid_record row: the name, a two-way status label, the
 * price with a currency suffix, and the creation date as yyyy.MM.dd.
 */
package com.aldator.timiclient.trade;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldator.timiclient.R;
import com.aldator.timiclient.network.model.ResponseStoreRecord;
import com.aldator.timiclient.utils.DateUtils;

import java.util.List;

public class PaidRecordAdapter extends BaseQuickAdapter<ResponseStoreRecord, BaseViewHolder> {
    public PaidRecordAdapter(@Nullable List<ResponseStoreRecord> data) {
        super(R.layout.item_paid_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResponseStoreRecord item) {
        // Only status 1 counts as success: it marks the state view selected, so a state list on
        // that view can style it, and picks the first label. Any other value, such as 0 or 2, gets
        // the second.
        helper.getView(R.id.tv_state).setSelected(item.order_status == 1);
        helper.setText(R.id.tv_name, item.order_name)
                .setText(R.id.tv_state, item.order_status == 1 ? "支付成功" : "支付失败")
                .setText(R.id.tv_amount, item.getOrder_price() + "元")
                .setText(R.id.tv_date, String.format("购买日期%s", DateUtils.formatTime(item.create_time, "yyyy.MM.dd")));

    }
}
