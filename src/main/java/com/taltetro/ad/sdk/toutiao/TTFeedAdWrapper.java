/*
 * Presents one feed ad from the openadsdk through the CshNativeAdvanced interface. It turns the
 * ad's text, image and type values into this SDK's form, and turns its click and show callbacks
 * into listener calls that pass the wrapper itself. wrapAds is the entry point that builds
 * wrappers from a loaded list, either in the order given by a list of index strings or for every
 * ad in turn. Each wrapper's id is its position in the loaded list, not in the returned list.
 */
package com.taltetro.ad.sdk.toutiao;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.taltetro.ad.sdk.listener.CshNativeInteractionAdvancedListener;
import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;
import com.taltetro.ad.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性 {@link TTFeedAdWrapper} 负责包装{@link TTFeedAd}
 *
 */
public class TTFeedAdWrapper implements CshNativeAdvanced {

    private static final String TAG = TTFeedAdWrapper.class.getSimpleName();

    private TTFeedAd feedAd;

    private Context context;

    /**
     * Position of the wrapped ad in the list passed to wrapAds; getId returns it.
     */
    private int index;

    private FrameLayout containerView;

    public TTFeedAdWrapper(Context context, TTFeedAd feedAd, int index) {
        this.feedAd = feedAd;
        this.context = context;
        this.index = index;
    }

    @Override
    public String getTitle() {
        return feedAd.getTitle();
    }

    @Override
    public String getDesc() {
        return feedAd.getDescription();
    }

    @Override
    public String getSource() {
        // A fixed source label, the same for every ad this class wraps.
        return "穿山甲";
    }

    @Override
    public String getIconUrl() {
        // Any failure while reading the icon, such as a missing icon, yields an empty string
        // rather than null.
        try {
            return feedAd.getIcon().getImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public List<String> getImageList() {
        // Returns an empty list when the ad has no images but null if reading them throws, so
        // callers see two different empty results.
        try {
            List<String> urls = new ArrayList<>();
            List<TTImage> images =  feedAd.getImageList();
            if (images != null && !images.isEmpty()) {
                for (TTImage image : images) {
                    urls.add(image.getImageUrl());
                }
            }

            return urls;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public int getInteractionType() {
        int interactionType;
        // Library values 2 and 3 both become 2, 4 and 5 keep their value, and anything else
        // becomes -1; for example, a raw 3 is reported as 2.
        switch (feedAd.getInteractionType()) {
            case 2:
            case 3:
                interactionType = 2;
                break;
            case 4:
                interactionType = 4;
                break;
            case 5:
                interactionType = 5;
                break;
            default:
                interactionType = -1;
                break;
        }

        return interactionType;
    }

    @Override
    public int getImageMode() {
        // Maps raw mode 2 or 3 to 1, 4 to 2, 5 to 3, and every other value to 0; for example, 5
        // becomes 3.
        return feedAd.getImageMode() == 2 || feedAd.getImageMode() == 3 ? 1 :
               feedAd.getImageMode() == 4 ? 2 : feedAd.getImageMode() == 5 ? 3 : 0;
    }

    @Override
    public ViewGroup getOriginalView() {
        // Created once and reused, so repeated calls return the same container.
        if (containerView == null) {
            containerView = new FrameLayout(context);
        }

        return containerView;
    }

    @Override
    public View getMediaView(boolean b) {
        // The flag is ignored; the library's own ad view is returned each time.
        return feedAd.getAdView();
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @Nullable View clickView, final CshNativeInteractionAdvancedListener listener) {
        // The container must already hold a child view. If it does not, the listener gets code 0
        // and nothing is registered with the library.
        if (container.getChildAt(0) == null) {
            if (listener != null)
            listener.onAdError(0, "container需要调用addView()");
            return;
        }

        List<View> clickViews = new ArrayList<>();
        clickViews.add(clickView);

        // Both the plain click and the creative click are reported as onAdClicked, so callers
        // cannot tell them apart.
        feedAd.registerViewForInteraction(container, clickViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View clickView, TTNativeAd ad) {
                if (listener != null) {
                    listener.onAdClicked(TTFeedAdWrapper.this);
                }
            }

            @Override
            public void onAdCreativeClick(View clickView, TTNativeAd ad) {
                if (listener != null) {
                    listener.onAdClicked(TTFeedAdWrapper.this);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (listener != null) {
                    listener.onAdShow(TTFeedAdWrapper.this);
                }
            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    public static List<CshNativeAdvanced> wrapAds(Context context, List<TTFeedAd> ads, List<String> constructs, int specifiedCount) {
        if (ads == null || ads.isEmpty()) {
            return null;
        }

        List<CshNativeAdvanced> wrappers = new ArrayList<>();
        try {
            // With index strings, each entry picks an ad by position, capped at specifiedCount;
            // constructs ["2", "0"] with specifiedCount 1 gives one wrapper for ads[2] with id 2.
            // A non-numeric or out-of-range entry ends the loop through the catch, and the
            // wrappers built before it are returned.
            if (!CollectionUtils.isEmpty(constructs)) {
                for (int i = 0; i < constructs.size() && i < specifiedCount; i++) {
                    int index = Integer.parseInt(constructs.get(i));
                    wrappers.add(new TTFeedAdWrapper(context, ads.get(index), index));
                }
            } else {
                for (int i = 0; i < ads.size(); i++) {

                    wrappers.add(new TTFeedAdWrapper(context, ads.get(i), i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wrappers;
    }
}
