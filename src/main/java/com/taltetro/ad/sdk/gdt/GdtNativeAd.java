/*
 * Adapts one GDT NativeUnifiedADData to the SDK's CshNativeAdvanced interface. Text and image
 * getters delegate to the ad data, with fallbacks when it throws. Callers put the container from
 * getOriginalView in as the first child of the ViewGroup they pass to registerViewForInteraction.
 * They call getMediaView beforehand if a video ad should get its player bound. createAdList turns
 * a loaded batch into these wrappers.
 */
package com.taltetro.ad.sdk.gdt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.listener.CshNativeInteractionAdvancedListener;
import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.CshLogger;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAd implements CshNativeAdvanced {
    private static final String TAG = GdtNativeAd.class.getSimpleName();
    private NativeUnifiedADData nativeAd;
    /**
     * The index of this ad in the loaded batch, returned as its id.
     */
    private int position;
    private Context context;
    private VideoOption videoOption;
    private NativeAdContainer adContainer;
    private MediaView mediaView;
    private boolean videoPrepared = false;

    public GdtNativeAd(Context context, NativeUnifiedADData nativeAd, int position) {
        this.nativeAd = nativeAd;
        this.position = position;
        this.context = context;
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getDesc() {
        return nativeAd.getDesc();
    }

    @Override
    public String getSource() {
        return "GDT";
    }

    @Override
    public String getIconUrl() {
        try {
            return nativeAd.getIconUrl();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Reached when the ad data throws any Exception or Error while reading the icon URL.
        return "";
    }

    @Override
    public List<String> getImageList() {
        // The result is never null. An empty or missing list falls back to the single image URL
        // when it is non-empty, and the same fallback runs when reading the list throws.
        List<String> imageList = null;
        try {
            imageList = nativeAd.getImgList();
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            if (imageList.isEmpty()) {
                if (!TextUtils.isEmpty(nativeAd.getImgUrl())) {
                    imageList.add(nativeAd.getImgUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            if (imageList.isEmpty()) {
                if (!TextUtils.isEmpty(nativeAd.getImgUrl())) {
                    imageList.add(nativeAd.getImgUrl());
                }
            }
        } catch (Error e) {
            e.printStackTrace();
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            if (imageList.isEmpty()) {
                if (!TextUtils.isEmpty(nativeAd.getImgUrl())) {
                    imageList.add(nativeAd.getImgUrl());
                }
            }
        }

        return imageList;
    }

    @Override
    public int getId() {
        return position;
    }

    @Override
    public int getInteractionType() {
        // App-download ads report 4 and all others 2.
        return nativeAd.isAppAd() ? 4 : 2;
    }

    @Override
    public int getImageMode() {
        // maps the GDT ad pattern type to the SDK's image mode
        int uiType = 0;
        // Patterns 1 and 4 give 1, pattern 3 gives 2, pattern 2 gives 3, and any other pattern
        // gives 0. Mode 3 is the only one for which registerViewForInteraction binds the media
        // view.
        if (nativeAd.getAdPatternType() == 1) {
            uiType = 1;
        } else if (nativeAd.getAdPatternType() == 3) {
            uiType = 2;
        } else if (nativeAd.getAdPatternType() == 4) {
            uiType = 1;
        } else if (nativeAd.getAdPatternType() == 2) {
            uiType = 3;
        }
        return uiType;
    }

    @Override
    public void resume() {
        nativeAd.resume();
    }

    @Override
    public void destroy() {
        nativeAd.destroy();
    }

    @Override
    public ViewGroup getOriginalView() {
        // Created once and reused, so the same container instance must be the one added to the
        // caller's layout.
        if (adContainer == null)
            adContainer = new NativeAdContainer(context);
        return adContainer;
    }

    @Override
    public View getMediaView(boolean isMuted) {
        // Both the view and the VideoOption are made on the first call only; isMuted on later
        // calls has no effect. The option is kept for bindMediaView in registerViewForInteraction.
        if (mediaView == null) {
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(0);
            builder.setAutoPlayMuted(isMuted);
            builder.setDetailPageMuted(isMuted);
            videoOption = builder.build();

            mediaView = new MediaView(context);
        }
        return mediaView;
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @Nullable View clickView, CshNativeInteractionAdvancedListener listener) {
        // The ad binds only to a NativeAdContainer at index 0. Otherwise the listener gets code 0
        // and nothing is bound.
        View child = container.getChildAt(0);
        if (child == null) {
            if (listener != null) {
                listener.onAdError(0, "container需要调用addView()");
            }
        } else if (!(child instanceof NativeAdContainer)) {
            if (listener != null) {
                listener.onAdError(0, "OriginalView实例化错误");
            }
        } else {
            List<View> clickViews = new ArrayList<View>();
            clickViews.add(clickView);
            nativeAd.bindAdToView(container.getContext(), (NativeAdContainer) child, null, clickViews);
            // The listener captured here receives exposure, click and error events for as long as
            // the SDK keeps this ad.
            nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    if (listener != null) {
                        listener.onAdShow(GdtNativeAd.this);
                    }
                }

                @Override
                public void onADStatusChanged() {
                }

                @Override
                public void onADError(AdError adError) {
                    CshLogger.e(TAG, "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
                    if (listener != null) {
                        listener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }

                @Override
                public void onADClicked() {
                    if (listener != null) {
                        listener.onAdClicked(GdtNativeAd.this);
                    }
                }
            });
            // Skipped when getMediaView was never called or the ad is not a video pattern. The
            // media callbacks below are left empty, so video progress is not reported.
            if (mediaView != null && getImageMode() == 3) {
                nativeAd.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoReady() {

                    }

                    @Override
                    public void onVideoLoaded(int i) {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoResume() {

                    }

                    @Override
                    public void onVideoStop() {

                    }

                    @Override
                    public void onVideoCompleted() {

                    }

                    @Override
                    public void onVideoError(AdError adError) {

                    }

                    @Override
                    public void onVideoClicked() {

                    }
                });
            }
        }
    }

    /**
     * Wraps the loaded GDT ad data. When ids are given, only the positions they name are used,
     * at most totalCnt of them; otherwise every ad is wrapped.
     */
    public static List<CshNativeAdvanced> createAdList(Context context, List<NativeUnifiedADData> nativeAdDataList, List<String> gdtImpsIds, int totalCnt) {
        // Stays null for a null or empty input list, so callers must handle a null result.
        List<CshNativeAdvanced> list = null;
        if (nativeAdDataList != null && !nativeAdDataList.isEmpty()) {
            list = new ArrayList<>();
            try {
                if (!CollectionUtils.isEmpty(gdtImpsIds)) {
                    for (int i = 0; i < gdtImpsIds.size(); i++) {
                        if (i >= totalCnt)
                            break;
                        // Each id is parsed as an index into the loaded list. For example, ids
                        // ["2","0","5"] with totalCnt 2 yield the ads at 2 and 0, carrying those
                        // indexes as ids. A non-numeric or out-of-range id throws, and the catch
                        // below returns the wrappers built before it.
                        int position = Integer.parseInt(gdtImpsIds.get(i));
                        NativeUnifiedADData nativeAdData = nativeAdDataList.get(position);
                        list.add(new GdtNativeAd(context, nativeAdData, position));
                    }
                } else {
                    // Here totalCnt is not consulted and each ad's id is its list index.
                    for (int i = 0; i < nativeAdDataList.size(); i++) {
                        NativeUnifiedADData nativeAdData = nativeAdDataList.get(i);
                        list.add(new GdtNativeAd(context, nativeAdData, i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
