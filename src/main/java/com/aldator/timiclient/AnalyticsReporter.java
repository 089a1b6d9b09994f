/*
 * Sends named analytics events to Umeng's MobclickAgent. Some carry no extra data. Others carry a
 * string map built from share targets, ad and popup beans, store items, notices, a URI's query, or
 * alternating key/value arguments. Every public entry point ends in trackEvent, which skips an
 * empty event name, adds the current user id and device id from PrefsManager to the map, and then
 * calls MobclickAgent.onEvent. Most methods wrap one fixed event-name literal. The methods that
 * take a bean read its fields directly, so they need a non-null bean.
 */
package com.aldator.timiclient;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.NewsBean;
import com.aldator.timiclient.model.PopsBean;
import com.aldator.timiclient.network.model.ResponseAd;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {

    /**
     * The four recommend-share methods send their events with no parameters besides the user and
     * device ids that trackEvent adds.
     */
    public static void shareQqRecommend(Context context) {
        trackEventByName(context, "share_qq_recommend");
    }

    public static void shareWeiboRecommend(Context context) {
        trackEventByName(context, "share_sinaweibo_recommend");
    }

    public static void shareWechatRecommend(Context context) {
        trackEventByName(context, "share_wechat_recommend");
    }

    public static void shareWechatMomentsRecommend(Context context) {
        trackEventByName(context, "share_wechatmoments_recommend");
    }

    /**
     * All four share-to methods send the same event name, webview_share, and tell destinations
     * apart only by the shareTo value. For example, shareToWeibo(ctx, "T", "u") sends
     * {shareTo=Weibo, shareTitle=T, shareLink=u} plus the id entries.
     */
    public static void shareToQq(Context context, String title, String url) {
        reportWebviewShare(context, "QQ", title, url);
    }

    public static void shareToWeibo(Context context, String title, String url) {
        reportWebviewShare(context, "Weibo", title, url);
    }

    public static void shareToWxSession(Context context, String title, String url) {
        reportWebviewShare(context, "WXSession", title, url);
    }

    public static void shareToWxMoment(Context context, String title, String url) {
        reportWebviewShare(context, "WXMoment", title, url);
    }

    /**
     * A HashMap accepts a null title or link, and such entries are passed on as they are.
     */
    private static void reportWebviewShare(Context context, String shareTo, String shareTitle, String shareLink) {
        Map<String, String> params = new HashMap<>();
        params.put("shareTo", shareTo);
        params.put("shareTitle", shareTitle);
        params.put("shareLink", shareLink);
        trackEvent(context, "webview_share", params);
    }

    public static void reportReminderStart(Context context) {
        trackEventByName(context, "reminder_start");
    }

    public static void reportReminderClick(Context context) {
        trackEventByName(context, "reminder_click");
    }

    public static void reportDaPage(Context context) {
        trackEventByName(context, "da_page");
    }

    public static void reportDaDia1(Context context) {
        trackEventByName(context, "da_dia1");
    }

    public static void reportDaDia2(Context context) {
        trackEventByName(context, "da_dia2");
    }

    public static void reportDaDia3(Context context) {
        trackEventByName(context, "da_dia3");
    }

    public static void reportDaBudget(Context context) {
        trackEventByName(context, "da_budget");
    }

    public static void reportDaBalance(Context context) {
        trackEventByName(context, "da_balance");
    }

    public static void reportDaIncomeFinance(Context context) {
        trackEventByName(context, "da_inco_fina");
    }

    public static void reportDaOutcome(Context context) {
        trackEventByName(context, "da_outcome");
    }

    public static void reportLongTakePic(Context context) {
        trackEventByName(context, "long_take_pic");
    }

    public static void reportNewsCenter(Context context) {
        trackEventByName(context, "news_center");
    }

    public static void reportDaybill(Context context) {
        trackEventByName(context, "daybill");
    }

    public static void reportDaybillWechatSingle(Context context) {
        trackEventByName(context, "daybill_wechat_single");
    }

    public static void reportDaybillWechatMoment(Context context) {
        trackEventByName(context, "daybill_wechat_moment");
    }

    public static void reportDaybillQqSingle(Context context) {
        trackEventByName(context, "daybill_qq_single");
    }

    public static void reportDaybillSinaWeibo(Context context) {
        trackEventByName(context, "daybill_sina_weibo");
    }

    public static void reportDaybillLocalSave(Context context) {
        trackEventByName(context, "daybill_local_save");
    }

    public static void reportUri(Context context, String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        try {
            Uri uri = Uri.parse(uriString);
            Map<String, String> params = new ArrayMap<>();
            String name = null;
            // A non-hierarchical URI makes getQueryParameterNames throw. The catch below then
            // prints the error and sends no event.
            for (String param : uri.getQueryParameterNames()) {
                if (TextUtils.equals(param, "name")) {
                    name = uri.getQueryParameter(param);
                } else {
                    params.put(param, uri.getQueryParameter(param));
                }
            }
            if (!TextUtils.isEmpty(name)) {
                trackEvent(context, name, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a new mutable map because trackEvent writes the id entries into whatever map it
     * receives.
     */
    public static void trackEventByName(Context context, String eventName) {
        trackEvent(context, eventName, new HashMap<String, String>());
    }

    /**
     * Every event in this class ends up here, and a null or empty eventName is dropped silently.
     * The map is not copied: user_id and device_id are written into the caller's own map,
     * replacing any values already under those keys, so the map passed in must be mutable. A null
     * map is replaced by a new HashMap.
     */
    public static void trackEvent(Context context, String eventName, Map<String, String> params) {
        if (!TextUtils.isEmpty(eventName)) {
            Map<String, String> copyParams = params == null ? new HashMap<String, String>() : params;
            // Concatenating with an empty string turns whatever getUserId returns into text before
            // it is stored.
            copyParams.put("user_id", "" + PrefsManager.getInstance().getUserId());
            copyParams.put("device_id", PrefsManager.getInstance().getDeviceId());
            MobclickAgent.onEvent(context, eventName, copyParams);
        }
    }

    // pairs alternate key, value
    public static void trackEventWithPairs(Context context, String eventName, Object... pairs) {
        // The loop reads a key at i, advances i inside the put, reads the value at the new i, and
        // the for-step then moves past it. For example, ("slot", 3, "ok", true) gives {slot=3,
        // ok=true}, and a null argument becomes the text "null". With an odd count, the last value
        // read runs past the array end; the caught exception means no event is sent at all. A
        // repeated key keeps its last value.
        try {
            Map<String, String> params = new ArrayMap<>();
            for (int i = 0; i < pairs.length; i++) {
                params.put(String.valueOf(pairs[i++]), String.valueOf(pairs[i]));
            }
            if (!TextUtils.isEmpty(eventName)) {
                trackEvent(context, eventName, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportMonthBillClick(Context context) {
        trackEventByName(context, "month_bill_click");
    }


    /**
     * The four ad methods forward their arguments unchanged as key/value pairs, so they need an
     * even argument count just as trackEventWithPairs does.
     */
    public static void reportAdClick(Context context, Object... params) {
        trackEventWithPairs(context, "ag_ad_click", params);
    }

    public static void reportAdShow(Context context, Object... params) {
        trackEventWithPairs(context, "ag_ad_show", params);
    }

    public static void reportAdExposure(Context context, Object... params) {
        trackEventWithPairs(context, "ag_ad_exposure", params);
    }


    public static void reportAdLoad(Context context, Object... params) {
        trackEventWithPairs(context, "ag_ad_load", params);
    }

    public static void reportRemoveAdClick(Context context) {
        trackEventByName(context, "remove_ad_click");
    }

    public static void reportNewerBillactConfirm(Context context) {
        trackEventByName(context, "newer_billact_confirm");
    }

    public static void reportBillact21Days(Context context) {
        trackEventByName(context, "billact_21days");
    }

    /**
     * The three ResponseAd methods build identical maps and differ only in event name (ad_show,
     * ad_click, ad_skip). adInfo must be non-null, and behavior is stored under the key ad_type.
     */
    public static void reportResponseAdShow(Context context, ResponseAd adInfo, String behavior) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_type", behavior);
        params.put("ad_id", "" + adInfo.id);
        params.put("ad_title", adInfo.title);
        trackEvent(context, "ad_show", params);
    }

    public static void reportResponseAdClick(Context context, ResponseAd adInfo, String behavior) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_type", behavior);
        params.put("ad_id", "" + adInfo.id);
        params.put("ad_title", adInfo.title);
        trackEvent(context, "ad_click", params);
    }

    public static void reportResponseAdSkip(Context context, ResponseAd adInfo, String behavior) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_type", behavior);
        params.put("ad_id", "" + adInfo.id);
        params.put("ad_title", adInfo.title);
        trackEvent(context, "ad_skip", params);
    }

    /**
     * In this and the later methods that put user_id and device_id themselves, trackEvent writes
     * those keys again from the same PrefsManager calls.
     */
    public static void reportOpenKdfHome(Context context, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("source", from);
        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());
        trackEvent(context, "open_kdf_home", params);
    }

    /**
     * link is added only for a non-empty url, while type and from go in even when they are null.
     */
    public static void reportAppClick(Context context, String action, String from, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("type", action);
        params.put("from", from);
        if (!TextUtils.isEmpty(url)) {
            params.put("link", url);
        }

        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());
        trackEvent(context, "app_click", params);
    }

    public static void reportEventWithUser(Context context, String event) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());

        trackEvent(context, event, params);
    }

    public static void reportBankAssetsEntryClick(Context context, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());
        if (!TextUtils.isEmpty(from)) {
            params.put("title", from);
        }

        trackEvent(context, "bank_assets_entry_click", params);
    }

    /**
     * reportPopupShow and reportPopupClick build the same map from the bean and differ only in
     * event name. The type value comes from getTypeStr, not from a raw field.
     */
    public static void reportPopupShow(Context context, PopsBean adInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("type", adInfo.getTypeStr());
        params.put("ad_id", "" + adInfo.popId);
        params.put("ad_title", adInfo.title);
        params.put("link", adInfo.link);
        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());
        trackEvent(context, "popup_show", params);
    }

    /**
     * Every argument is stored as given, null included, under the keys type, product_id,
     * product_name and period.
     */
    public static void reportStorePurchaseClick(Context context, String category, String productid,
                                                String title, String duration) {
        Map<String, String> params = new HashMap<>();
        params.put("type", category);
        params.put("product_id", productid);
        params.put("product_name", title);
        params.put("period", duration);
        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());
        trackEvent(context, "store_service_purchase_click", params);
    }

    public static void reportStoreWelfareClick(Context context, String productid, String title,
                                               String link) {
        Map<String, String> params = new HashMap<>();
        params.put("welfare_id", productid);
        params.put("welfare_title", title);
        params.put("welfare_link:", link);
        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());
        trackEvent(context, "store_service_welfare_click", params);
    }

    public static void reportPopupClick(Context context, PopsBean adInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("type", adInfo.getTypeStr());
        params.put("ad_id", "" + adInfo.popId);
        params.put("ad_title", adInfo.title);
        params.put("link", adInfo.link);
        params.put("user_id", "" + PrefsManager.getInstance().getUserId());
        params.put("device_id", PrefsManager.getInstance().getDeviceId());
        trackEvent(context, "popup_click", params);
    }

    /**
     * notice_link is left out when the notice has no url, so that key appears only for notices
     * that carry a link.
     */
    public static void reportNoticeClick(Context context, NewsBean notice) {
        Map<String, String> params = new HashMap<>();
        params.put("notice_type", notice.category);
        params.put("notice_id", "" + notice.id);
        if (!TextUtils.isEmpty(notice.url)) {
            params.put("notice_link", notice.url);
        }
        params.put("notice_title", notice.title);
        trackEvent(context, "notice_click", params);
    }

    public static void reportFixRepeat(Context context) {
        trackEventByName(context, "fix_repeat");
    }

    public static void reportFixLost(Context context) {
        trackEventByName(context, "fix_lost");
    }

    public static void reportFixBookImage(Context context) {
        trackEventByName(context, "fix_book_image");
    }

    public static void reportFeedBack(Context context) {
        trackEventByName(context, "feed_back");
    }

    /**
     * Sends bpage_credit, the same name that LocalStatsLogger.logBPageCredit sends, so both calls
     * land under one event.
     */
    public static void reportBPageCredit(Context context) {
        trackEventByName(context, "bpage_credit");
    }

    public static void reportCreditStore(Context context) {
        trackEventByName(context, "credit_store");
    }

    public static void reportHowToEarnCredit(Context context) {
        trackEventByName(context, "how_to_earn_credit");
    }
}
