package com.taltetro.ad.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.util.download.DownLoadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What a click on one of the SDK's own ads does: the click tracking URLs are called, then the deep
 * link is opened when an app answers it, a download-type ad (interaction 2) fetches or installs its
 * app, and any other ad opens its landing page.
 */
public class AdClickHandler {

    public static void handleClick(Context context, AdItem item, String title, int position, String codeId,
                                   ClickPosition clickInfo, String source, View view) {
        handleClick(context, item, title, position, codeId, clickInfo, source, 0, view);
    }

    /**
     * @param position     the channel the ad came through
     * @param videoDuration milliseconds of video played before the click, for "__PLAY_TIME__"
     */
    public static void handleClick(Context context, AdItem item, String title, int position, String codeId,
                                   ClickPosition clickInfo, String source, int videoDuration, View view) {
        if (context == null || item == null) {
            return;
        }
        List<String> urls = new ArrayList<>();
        if (item.getClickNoticeUrls() != null) {
            for (String url : item.getClickNoticeUrls()) {
                url = MacroUtil.replaceMacros(url, clickInfo, view, context);
                urls.add(url == null ? null : url.replace("__PLAY_TIME__", String.valueOf(videoDuration / 1000)));
            }
        }
        AdClickHelper.reportUrls(context, urls);
        AdClickHelper.reportEvent(context, position, codeId, item.getAdId(), "click_" + source);

        if (!TextUtils.isEmpty(item.getDeepLink()) && open(context, item.getDeepLink())) {
            return;
        }
        if (item.getInteraction() == 2 && !TextUtils.isEmpty(item.getClcUrl())) {
            if (DownLoadManager.getInstance().isApkDownloaded(item.getClcUrl())) {
                DownLoadManager.getInstance().install(context, item.getClcUrl());
            } else {
                DownLoadManager.getInstance().download(context, item);
            }
            return;
        }
        if (!TextUtils.isEmpty(item.getClcUrl())) {
            open(context, item.getClcUrl());
        }
    }

    private static boolean open(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
