/*
 * Keeps an in-memory list of ads from the server and hands out the ones for a given location
 * number, fetching the list through BillApiClient when nothing is cached. showPopupAd builds on
 * loadAds. It takes the ads for location 4 and skips any whose id is already in a comma-separated
 * list kept in PrefsManager. It then shows the first remaining ad in a dialog once Glide has
 * loaded its image. All callers share the cached list through the single instance, and setAds or a
 * non-empty fetch replaces it as a whole.
 */
package com.aldator.timiclient.service;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanbelio.view.ViewUtils;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseAd;
import com.aldator.timiclient.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class AdService {

    /**
     * Cached ads for every location; null until setAds or a non-empty fetch fills it.
     */
    List<ResponseAd> ads;
    private static AdService instance;
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static AdService getInstance(){
        if (null==instance){
            instance=new AdService();
        }
        return instance;
    }

    public void setAds(List<ResponseAd> ads){
        this.ads = ads;
    }

    /**
     * Returns the first ad in list order whose location matches, or null when the cache is null,
     * empty or has no match; it never fetches.
     */
    public ResponseAd getFirstAdAt(int location){
        if(ads != null && ads.size()>0){
            for (ResponseAd ad : ads){
                if (location == ad.location){
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Same filter as getFirstAdAt but collects every match; the result is a new list, empty rather
     * than null when nothing matches.
     */
    public List<ResponseAd> getAdsAt(int location){
        List<ResponseAd> res = new ArrayList<>();
        if(ads != null && ads.size()>0){
            for (ResponseAd ad : ads){
                if (location == ad.location){
                    res.add(ad);
                }
            }
        }
        return res;
    }

    /**
     * With a non-empty cache the listener is called synchronously with the matches, which may be
     * an empty list. Otherwise the ads are fetched, and the listener is called only if the server
     * returns a non-empty list; on an empty or failed fetch it is not called and the cache stays
     * as it was.
     */
    public void loadAds(final int location,final ReLoadAdListener listener){
        final List<ResponseAd> located=new ArrayList<>();
        if(ads != null && ads.size()>0){
            for (ResponseAd ad : ads){
                if (location == ad.location){
                    located.add(ad);
                }
            }
            if (listener != null)
                listener.onAdsLoaded(located);
        }else{
            fetchAds().subscribe(new EmptyResultSubscriber<List<ResponseAd>>(){
                @Override
                public void onSuccess(List<ResponseAd> responseAds) {
                    if (responseAds != null && responseAds.size()>0){
                        // Caches the whole response, so later calls for any location skip the
                        // network.
                        ads = responseAds;
                        for (ResponseAd ad : ads){
                            if (location == ad.location){
                                located.add(ad);
                            }
                        }
                        if (listener != null)
                            listener.onAdsLoaded(located);
                    }
                }
            });
        }
    }

    public void showPopupAd(final Activity activity) {
        // Nothing is loaded or shown while the session's ad-block flag is on.
        if (UserSession.getInstance().isAdBlockEnabled()){
            return;
        }

        loadAds(4,new ReLoadAdListener(){
            @Override
            public void onAdsLoaded(List<ResponseAd> responseAds) {
                if(responseAds == null || responseAds.size() == 0){
                    return;
                }
                final String lastId = PrefsManager.getInstance().getDialogLastAd();
                ResponseAd selectedAdTemp = null;
                // The stored string lists ids already shown, e.g. "3,7"; with ads 3, 7 and 9 the
                // loop picks 9. If every ad was already shown, selectedAdTemp stays null and no
                // dialog appears.
                if(!TextUtils.isEmpty(lastId)){
                    String[] lastIds = lastId.split(",");
                    List<String> lastIdsList = Arrays.asList(lastIds);
                    for (ResponseAd ad : responseAds){
                        if(!lastIdsList.contains(String.valueOf(ad.id))){
                            selectedAdTemp = ad;
                            break;
                        }
                    }
                }else {
                    // With no history, the first ad for the location is shown.
                    selectedAdTemp = responseAds.get(0);
                }
                if(selectedAdTemp == null){
                    return;
                }
                final ResponseAd selectedAd = selectedAdTemp;
                final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_advertise_layout);

                final ImageView imageView = (ImageView) ViewUtils.findViewById(dialog, R.id.iv_dialog_content);
                final ImageView ib_close = (ImageView) ViewUtils.findViewById(dialog,R.id.dialog_media_ibt_close);

                ImageUtils.displayImage(imageView,selectedAd.image);

                // The dialog is shown and the id recorded only inside the ready callback, so an ad
                // whose image never loads is neither shown nor marked as seen.
                Glide.with(activity)
                        .load(selectedAd.image)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                imageView.setImageDrawable(resource);
                                // Back press cannot dismiss the dialog; only the close button or a
                                // tap on the image cancels it.
                                dialog.setCancelable(false);
                                dialog.show();
                                // Appends the new id, turning "3,7" into "3,7,9"; the list only
                                // grows.
                                String lastAdIds = TextUtils.isEmpty(lastId) ? "" + selectedAd.id : lastId+","+selectedAd.id;
                                PrefsManager.getInstance().setDialogLastAd(lastAdIds);
                                AnalyticsReporter.reportResponseAdShow(activity,selectedAd,"弹框");
                            }
                        });

                ib_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        AnalyticsReporter.reportResponseAdSkip(activity,selectedAd,"弹框");
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the ad's link, closes the dialog and reports a click, while
                        // the close button reports a skip instead.
                        UrlRouter.openWithFallback(activity, selectedAd.link, " 弹窗广告");
                        dialog.cancel();
                        AnalyticsReporter.reportResponseAdClick(activity,selectedAd,"弹框");
                    }
                });
            }
        });

    }

    public Observable<List<ResponseAd>> fetchAds(){
        return BillApiClient.getInstance().getAds(UserSession.getInstance().getUserId());
    }


    /**
     * Both callbacks have empty bodies, so subclasses override only what they need; loadAds calls
     * onAdsLoaded.
     */
    public abstract static class ReLoadAdListener{
        public void onAdsLoaded(List<ResponseAd> responseAds){
        }
        public void onAdLoaded(ResponseAd responseAd){
        }
    }

    public static boolean isThirdAdEnabled(){
        // True only when the user config's isThirdAd string is exactly "1"; any other value,
        // including null, gives false.
        return "1".equals(UserSession.getInstance().getUserConfig().isThirdAd);
    }
}
