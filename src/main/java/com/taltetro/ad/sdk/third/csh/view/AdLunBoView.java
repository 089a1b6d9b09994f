/*
 * Shows a list of feed ads as an auto-turning carousel in a ViewPager, sized from the template
 * width and a w:h ratio. The constructor fixes the size and page count once; the adapter builds
 * the pages and reports their show, click and error, and setListener maps these to the carousel
 * view itself. While the view is attached, a posted task moves one page forward every three
 * seconds, but only when there is more than one page.
 */
package com.taltetro.ad.sdk.third.csh.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.FlowInfo;
import com.taltetro.ad.sdk.listener.AdTemplateListener;
import com.taltetro.ad.sdk.third.csh.LunBoPagerAdapter;
import com.taltetro.ad.sdk.third.csh.callback.PagerItemListener;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.ScreenUtil;

import java.util.List;

/**
 * Carousel of the SDK's own feed ads: the pages turn every few seconds while the view is
 * attached. Its height follows the ratio "w:h" of the template width.
 */
public class AdLunBoView extends FrameLayout {

    private static final long TURN_INTERVAL_MS = 3000;

    private final ViewPager viewPager;
    private final LunBoPagerAdapter adapter;
    private final int pageCount;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Advances one item with animation and then reposts itself, so the task keeps
            // repeating until it is removed.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            postDelayed(this, TURN_INTERVAL_MS);
        }
    };

    public AdLunBoView(Context context, List<AdItem> ads, String ratio, FlowInfo flowInfo,
                       AdConfiguration configuration, int channelId) {
        super(context);
        int templateWidth = configuration != null ? configuration.getTemplateWidth() : 0;
        int width = templateWidth > 0 ? templateWidth : ScreenUtil.getScreenWidth(context);
        // Example: width 1080 with ratio "2:1" gives height 540; the 3:2 fallback gives 720. The
        // cast drops any fraction.
        int height = (int) (width / parseRatio(ratio));
        pageCount = CollectionUtils.size(ads);
        viewPager = new ViewPager(context);
        adapter = new LunBoPagerAdapter(context, ads, channelId, configuration != null ? configuration.getCodeId() : "");
        viewPager.setAdapter(adapter);
        // With one page or none the carousel neither starts in the middle nor turns.
        if (pageCount > 1) {
            // Starts in the middle of the endless range so that both directions can be swiped.
            int middle = Integer.MAX_VALUE / 2;
            // Rounds down to a multiple of the page count: with 4 pages, 1073741823 % 4 is 3,
            // giving 1073741820.
            viewPager.setCurrentItem(middle - middle % pageCount, false);
        }
        addView(viewPager, new LayoutParams(width, height));
    }

    /**
     * Parses "w:h" as w divided by h, so "16:9" gives about 1.78. A missing colon, non-numeric
     * parts, or a zero or negative side fall back to 3:2 (1.5).
     */
    private static double parseRatio(String ratio) {
        if (!TextUtils.isEmpty(ratio) && ratio.contains(":")) {
            String[] parts = ratio.split(":");
            try {
                double w = Double.parseDouble(parts[0].trim());
                double h = Double.parseDouble(parts[1].trim());
                if (w > 0 && h > 0) {
                    return w / h;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 3d / 2d;
    }

    /**
     * Replaces any earlier page listener on the adapter; page events are reported with the
     * carousel as the view, not the page.
     */
    public void setListener(final AdTemplateListener listener) {
        adapter.setListener(new PagerItemListener() {
            @Override
            public void onItemShow(View view) {
                if (listener != null) {
                    listener.onExposure(AdLunBoView.this);
                }
            }

            @Override
            public void onItemClick(View view) {
                if (listener != null) {
                    listener.onClick(AdLunBoView.this);
                }
            }

            @Override
            public void onItemError(View view, int code, String msg) {
                if (listener != null) {
                    listener.onRenderFail(AdLunBoView.this, code, msg);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pageCount > 1) {
            // Removing first keeps repeated attaches from stacking a second chain of the same
            // task.
            removeCallbacks(turnTask);
            postDelayed(turnTask, TURN_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so that a detached carousel no longer turns or keeps posting.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }
}
