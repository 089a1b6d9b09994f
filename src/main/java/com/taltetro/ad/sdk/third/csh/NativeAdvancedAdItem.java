/*
 * Wraps one AdItem as a CshNativeAdvanced for custom rendering. It has its own image-mode codes,
 * an optional separate click view, and a lazily created FrameLayout that it returns as the
 * original view. The impression is reported once, on registration, and clicks are wired only when
 * a click view is given. A click passes the item, the last touch position and, for video ads, the
 * current video duration to AdClickHandler, and then notifies the listener. resume and destroy
 * have empty bodies.
 */
package com.taltetro.ad.sdk.third.csh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.http.bean.csh.callback.ClickInfoCallback;
import com.taltetro.ad.sdk.listener.CshNativeInteractionAdvancedListener;
import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;
import com.taltetro.ad.sdk.util.AdClickHandler;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.ClickInfoBinder;
import com.taltetro.ad.sdk.view.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class NativeAdvancedAdItem implements CshNativeAdvanced {

    /**
     * Created lazily by getMediaView and reused; clicks read its current duration.
     */
    private VideoPlayerView videoView;
    private FrameLayout originalView;
    private String iconUrl;
    private String codeId;
    /**
     * Click target given at registration; it may be null, in which case no clicks are handled and
     * the show report gets a null view.
     */
    private View clickView;
    private Context context;
    private AdItem adItem;

    private CshNativeInteractionAdvancedListener interactionListener;
    /**
     * Ensures the show is reported only for the first registration.
     */
    private boolean impressionRecorded = false;
    private ClickPosition clickInfo;
    private int position;

    public NativeAdvancedAdItem(Context context, AdItem item, int position, String iconUrl, String codeId) {
        this.context = context;
        this.adItem = item;
        this.position = position;
        this.iconUrl = iconUrl;
        this.codeId = codeId;
    }

    @Override
    public String getTitle() {
        return adItem.getTitle();
    }

    @Override
    public String getDesc() {
        return adItem.getDesc();
    }

    @Override
    public String getSource() {
        return "";
    }

    @Override
    public String getIconUrl() {
        // Returns the icon URL given at construction, which may be null.
        try {
            return iconUrl;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public List<String> getImageList() {
        return getImageUrls();
    }

    @Override
    public int getId() {
        return -1;
    }

    /**
     * imgs is used whenever it has entries; imgSrc only fills an otherwise empty list.
     */
    private List<String> getImageUrls() {
        List<String> imageList = new ArrayList<>();
        if (adItem.getImgs() != null) {
            imageList.addAll(adItem.getImgs());
        }
        if (imageList.isEmpty() && !TextUtils.isEmpty(adItem.getImgSrc())) {
            imageList.add(adItem.getImgSrc());
        }
        return imageList;
    }

    @Override
    public int getInteractionType() {
        // Same mapping as NativeAdItem: 1 gives 2, 2 gives 4, and anything else gives -1.
        switch (adItem.getInteraction()) {
            case 1:
                return 2;
            case 2:
                return 4;
            default:
                return -1;
        }
    }

    @Override
    public int getImageMode() {
        // A video outranks images here too, but the codes differ from NativeAdItem's, e.g. three
        // images give 2 here and 4 there.
        if (!TextUtils.isEmpty(adItem.getVideo())) {
            return 3;
        }

        List<String> imageList = getImageUrls();
        int size = imageList == null ? 0 : imageList.size();
        if (size == 1) {
            return 1;
        } else if (size > 1) {
            return 2;
        }
        return 0;
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public ViewGroup getOriginalView() {
        // Built on first request and returned again on every later call.
        if (originalView == null) {
            originalView = new FrameLayout(context);
        }
        return originalView;
    }

    @Override
    public View getMediaView(boolean autoStartVideo) {
        if (videoView == null) {
            videoView = new VideoPlayerView(context);
        }
        // Every call resets the source and the auto-start flag on the one shared player view.
        videoView.setVideo(adItem.getVideo(), autoStartVideo);
        return videoView;
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @Nullable final View clickExtView, CshNativeInteractionAdvancedListener interactionListener) {
        this.clickView = clickExtView;
        this.interactionListener = interactionListener;
        // The impression is recorded before the click view gets its handlers, and it is reported
        // even when no click view was passed.
        recordImpression();

        if (clickExtView != null) {
            ClickInfoBinder.bind(clickExtView, new ClickInfoCallback() {
                @Override
                public void onClickInfo(ClickPosition clickPosition) {
                    clickInfo = clickPosition;
                }
            });
            clickExtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdClickHandler.handleClick(context, adItem, adItem.getTitle(), position, codeId, clickInfo, AdConstants.CLICK_SOURCE_CSH, getVideoDuration(), clickExtView);
                    notifyClicked();
                }
            });
        }
    }

    private int getVideoDuration() {
        int duration = 0;
        // Mode 3 is the video mode here; the duration stays 0 until a media view exists.
        if (getImageMode() == 3 && videoView != null) {
            duration = videoView.getCurrentDuration();
        }
        return duration;
    }

    private void recordImpression() {
        if (!impressionRecorded) {
            impressionRecorded = true;
            if (interactionListener != null) {
                interactionListener.onAdShow(this);
            }

            AdClickHelper.reportShow(context, adItem.getCallbackNoticeUrls(), clickView, true);
        }
    }

    private void notifyClicked() {
        if (interactionListener != null) {
            // The advanced listener receives only this ad, not the clicked view.
            interactionListener.onAdClicked(this);
        }
    }

    public static List<CshNativeAdvanced> createItems(Context context, List<AdItem> items, int p, String iconUrl, String codeId) {
        // Returns null, not an empty list, for a null or empty input.
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<CshNativeAdvanced> list = new ArrayList<>();
        for (AdItem item : items) {
            list.add(new NativeAdvancedAdItem(context, item, p, iconUrl, codeId));
        }
        return list;
    }

}
