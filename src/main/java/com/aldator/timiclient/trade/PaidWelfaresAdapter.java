/*
 * Renders the flattened welfare list, choosing a row layout by item type: 0 is a group header, 2
 * an image tile and 6 a welfare entry with text, an optional picture and a new badge. Child clicks
 * registered here, on the row or on the header's more link, reach the activity's item-child click
 * handler, which tells them apart by view id.
 */
package com.aldator.timiclient.trade;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldator.timiclient.R;
import com.aldator.timiclient.network.model.ResponseStoreWelfares;
import com.aldator.timiclient.utils.ImageUtils;

import java.util.List;

public class PaidWelfaresAdapter extends BaseMultiItemQuickAdapter<ResponseStoreWelfares, BaseViewHolder> {

    public PaidWelfaresAdapter(@Nullable List<ResponseStoreWelfares> data) {
        super(data);
        addItemType(0, R.layout.item_service_mall_group);
        addItemType(2, R.layout.item_service_mall_college);
        addItemType(6, R.layout.item_paid_welfares);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResponseStoreWelfares item) {
        switch (helper.getItemViewType()) {
            case 0:
                // The more link shows only when the row has a link. Header rows built by the
                // activity's covertData copy only title and desc, so there it stays hidden.
                helper.addOnClickListener(R.id.tv_group_more).setVisible(R.id.tv_group_more, !TextUtils.isEmpty(item.link));
                helper.setText(R.id.tv_group_name, item.title)
                        .setText(R.id.tv_group_desc, item.desc);
                break;
            case 2:
                helper.addOnClickListener(R.id.item);
                ImageUtils.displayImage(((ImageView) helper.getView(R.id.iv_img)), item.item.pic);
                break;
            case 6:
                helper.addOnClickListener(R.id.item);
                helper.setText(R.id.tv_welfare_name, item.item.title);
                // setGone with true makes the view visible, so the badge shows only for rows the
                // activity marked as newer than the last seen id.
                helper.setGone(R.id.iv_newer, item.isNewer);
                helper.setText(R.id.tv_welfare_action, item.item.action)
                        .setText(R.id.tv_welfare_intro, item.item.intro)
                        .setGone(R.id.tv_welfare_action, !TextUtils.isEmpty(item.item.action) && TextUtils.isEmpty(item.item.pic));
                // A non-empty pic both shows the image view and loads the picture into it;
                // otherwise the image view is removed from the layout.
                if (!TextUtils.isEmpty(item.item.pic)) {
                    helper.setGone(R.id.iv_pic, true);
                    ImageUtils.displayImage(((ImageView) helper.getView(R.id.iv_pic)), item.item.pic);
                } else {
                    helper.setGone(R.id.iv_pic, false);
                }
                break;
            // Rows of any other type still get the row click, so taps reach the activity.
            default:
                helper.addOnClickListener(R.id.item);
                break;
        }
    }
}
