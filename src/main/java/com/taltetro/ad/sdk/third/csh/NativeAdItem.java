/*
 * Wraps one AdItem as a CshNative so that a host app can render it in its own layout. Getters map
 * the item's fields and media onto the interface's codes, and createItems builds one wrapper per
 * item, all sharing the same icon URL, position and code id. registerViewForInteraction records
 * the impression once, captures touch positions on the container and makes the container the click
 * target. A click passes the item, the touch position and, for video ads, the current video
 * duration to AdClickHandler, and then notifies the listener.
 */
package com.taltetro.ad.sdk.third.csh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.http.bean.csh.callback.ClickInfoCallback;
import com.taltetro.ad.sdk.listener.CshDownloadListener;
import com.taltetro.ad.sdk.listener.CshImage;
import com.taltetro.ad.sdk.listener.CshNative;
import com.taltetro.ad.sdk.listener.CshNativeInteractionListener;
import com.taltetro.ad.sdk.util.AdClickHandler;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.ClickInfoBinder;
import com.taltetro.ad.sdk.util.imageload.CshImageFactory;
import com.taltetro.ad.sdk.view.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class NativeAdItem implements View.OnClickListener, CshNative {

    /**
     * Created lazily by getMediaView and reused; clicks read the current duration from it.
     */
    private VideoPlayerView videoView;
    private String iconUrl;
    private String codeId;
    private Context context;
    private ViewGroup clickView;
    private AdItem adItem;

    private CshNativeInteractionListener interactionListener;
    /**
     * Guards recordImpression so that registering again reports no second show, and a listener
     * passed later gets no onAdShow.
     */
    private boolean impressionRecorded = false;
    private ClickPosition clickInfo;
    private int position;

    public NativeAdItem(Context context, AdItem item, int position, String iconUrl, String codeId) {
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
    public String getDescription() {
        return adItem.getDesc();
    }

    @Override
    public String getSource() {
        return "";
    }

    @Override
    public CshImage getIcon() {
        return CshImageFactory.fromUrl(iconUrl);

    }

    @Override
    public List<CshImage> getImageList() {
        return CshImageFactory.fromUrls(getImageUrls());
    }

    @Override
    public View getMediaView(boolean autoStartVideo) {
        if (videoView == null) {
            videoView = new VideoPlayerView(context);
        }
        // Each call resets the source and the auto-start flag on the same player view.
        videoView.setVideo(adItem.getVideo(), autoStartVideo);
        return videoView;
    }

    @Override
    public int getId() {
        return -1;
    }

    /**
     * imgs is used whenever it has entries, and imgSrc only fills an otherwise empty list, e.g.
     * empty imgs plus an imgSrc gives a one-element list.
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
        // Translates the item's interaction code into the interface's code; any value other than 1
        // or 2 yields -1.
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
        // A video URL outranks images, e.g. an item with a video and 3 images still gives 5.
        if (!TextUtils.isEmpty(adItem.getVideo())) {
            return 5;
        }
        List<String> imageList = getImageUrls();
        int size = imageList == null ? 0 : imageList.size();
        if (size >= 1 && size <= 2) {
            return 3;
        } else if (size >= 3) {
            return 4;
        }
        return 0;
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, CshNativeInteractionListener interactionListener) {
        // With no extra clickable views, the whole container is the click target.
        registerViewForInteraction(container, null, interactionListener);
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @Nullable List<View> clickableViews, CshNativeInteractionListener interactionListener) {
        this.clickView = container;
        this.interactionListener = interactionListener;
        // The impression is recorded on registration, before click handling is installed, so the
        // listener must be passed in this call to receive onAdShow.
        recordImpression();

        ClickInfoBinder.bind(clickView, new ClickInfoCallback() {
            @Override
            public void onClickInfo(ClickPosition clickPosition) {
                clickInfo = clickPosition;
            }
        });
        clickView.setOnClickListener(this);
    }

    private int getVideoDuration() {
        int duration = 0;
        // The duration is read only in video mode and only once a media view exists; otherwise 0
        // is sent.
        if (getImageMode() == 5 && videoView != null) {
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
            // The show report carries the click view that registerViewForInteraction stored just
            // before.
            AdClickHelper.reportShow(context, adItem.getCallbackNoticeUrls(), clickView, true);
        }
    }

    private void notifyClicked() {
        if (interactionListener != null) {
            interactionListener.onAdClicked(clickView, this);
        }
    }

    @Override
    public void setDownloadListener(CshDownloadListener listener) {
        // do nothing now
    }

    public static List<CshNative> createItems(Context context, List<AdItem> items, int p, String iconUrl, String codeId) {
        // Returns null rather than an empty list when there is nothing to wrap, so callers must
        // check for null.
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<CshNative> list = new ArrayList<>();
        for (AdItem item : items) {
            list.add(new NativeAdItem(context, item, p, iconUrl, codeId));
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        // The click is handed off first, and the listener is notified after it.
        AdClickHandler.handleClick(context, adItem, adItem.getTitle(), position, codeId, clickInfo, AdConstants.CLICK_SOURCE_CSH, getVideoDuration(), clickView);
        notifyClicked();
    }
}
