/*
 * Shows a third-party ad as a borderless, title-less popup dialog. Its content is a private AdView
 * subclass with a close button. Calling show() does not open the window at once; it only starts
 * the ad load. The window is opened later from resizeAd, once the ad size is known, or from
 * onAdDismiss, in both cases only when it is not already showing. The inner view reaches the
 * dialog through PopupDialog.this and the private showDialog, which is the only path to
 * Dialog.show. Listeners given to setAdListener are passed straight to the inner view.
 */
package com.taltetro.ad.sdk.third.csh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.third.csh.callback.ActionCallback;
import com.taltetro.ad.sdk.util.DensityUtil;
import com.taltetro.ad.sdk.util.ScreenUtil;

public class PopupDialog extends Dialog {

    private PopupView popupView;

    public PopupDialog(Context context, int csh_slot_id, String code_id,
                       AdShowStrategyInfo csh_ad_info) {
        super(context);

        try {
            // The no-title feature must be requested before setContentView below, or Android
            // throws. The transparent background lets the ad's own shape show instead of the
            // default dialog frame.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = this.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            popupView = new PopupView(context, csh_slot_id, code_id,
                    csh_ad_info);
            setContentView(popupView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the normal display: only the ad load starts here, and the window appears later
     * through showDialog once the inner view has sized the ad.
     */
    @Override
    public void show() {
        popupView.loadAd();
    }

    /**
     * Gives the inner view access to the original Dialog.show, which the overridden show() no
     * longer calls.
     */
    private void showDialog() {
        super.show();
    }

    private class PopupView extends AdView<ActionCallback> {

        public PopupView(Context context, int csh_slot_id,
                         String code_id, AdShowStrategyInfo csh_ad_info) {
            super(context, csh_slot_id, code_id, csh_ad_info);
            // A 28dp square close icon pinned to the right edge with 3dp padding. The view itself
            // is the click listener, so taps go to its inherited onClick handling.
            closeView = new ImageView(context);
            closeView.setScaleType(ImageView.ScaleType.FIT_XY);
            closeView.setImageResource(R.drawable.csh_ad_close);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DensityUtil.dip2px(context, 28.0F),
                    DensityUtil.dip2px(context, 28.0F));
            params.gravity = Gravity.RIGHT;
            int padding = DensityUtil.dip2px(context, 3.0F);
            closeView.setPadding(padding, padding, padding, padding);
            addView(closeView, params);
            closeView.setOnClickListener(this);
        }

        @Override
        public int getAdType() {
            return 3;
        }

        @Override
        protected void onAdDismiss() {
            if (!PopupDialog.this.isShowing()) {
                try {
                    PopupDialog.this.showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void resizeAd() {
            try {
                // Shrink the ad to the screen width minus a margin, keeping its aspect ratio
                if (contentView != null && contentView.getVisibility() == View.VISIBLE
                        && adInfo != null && adInfo.getAdWidth() > 0 && adInfo.getAdHeight() > 0) {
                    int maxWidth = ScreenUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 50.0F);
                    int width = adInfo.getAdWidth();
                    int height = adInfo.getAdHeight();
                    // Only an ad wider than the limit is scaled. For example, a 1080px screen at
                    // density 3 gives maxWidth 1080 - 150 = 930, so a 1200x600 ad becomes 930 wide
                    // and round(930 / 2.0) = 465 tall. Narrower ads keep their own size.
                    if (width > maxWidth) {
                        float ratio = (float) width / height;
                        width = maxWidth;
                        height = Math.round(width / ratio);
                    }

                    contentView.getLayoutParams().width = width;
                    contentView.getLayoutParams().height = height;
                }

                // The dialog is opened here even when the size step above was skipped, and before
                // super.resizeAd runs.
                if (!PopupDialog.this.isShowing()) {
                    PopupDialog.this.showDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.resizeAd();
        }
    }

    public void setAdListener(ActionCallback cshAdListener) {
        popupView.setAdListener(cshAdListener);
    }
}
