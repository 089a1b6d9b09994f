/*
 * Routes URLs and page events from an embedded web page to native actions: custom-host links
 * become share, close, back, loading, toast, title, dialog, menu, WeChat and mini-program calls,
 * and other links are opened externally, previewed as PDF or handed back to the page client. Data
 * comes back from the page by injecting javascript: URLs through loadJs. The page script's results
 * arrive later through the analysis and show methods. The shareInfo, webUrl and to fields carry
 * state between an injected script and its later callback. For example, processShare stores webUrl
 * and to before loadBase64Data runs, and analysisBase64Data then reads both.
 */
package com.lanbelio.view.webpage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.algorithm.base64.Base64Utils;
import com.lanbelio.feedback.CustService;
import com.lanbelio.share.ShareUtils;
import com.lanbelio.view.WebViewUtils;
import com.lanbelio.view.activitymanager.ActivityManager;
import com.lanbelio.wxapi.WXLauchMiniProgram;

import java.util.Set;

import org.json.JSONObject;

public class WebPagePresenter implements WebPageContract.IPresenter {

    /**
     * Host prefix for links that open the feedback short link. Any host that starts with this
     * string matches.
     */
    public static final String LINK_CUSTOMER_SERVICE = "customer_service";

    private WebPageContract.IView mView;
    /**
     * Built by cutOutMenuShareData. showContent and showImg later fill in its description and
     * icon, so those two need it to be assigned first.
     */
    private ShareInfo shareInfo;
    /**
     * URL of the last share link given to processShare. analysisBase64Data parses it again once
     * the page returns the picture.
     */
    private String webUrl;
    /**
     * The "to" query value of the last share link. setShareInfo uses it to choose between showing
     * the share popup (empty) and sharing straight away (set).
     */
    private String to;

    public WebPagePresenter(WebPageContract.IView view) {
        this.mView = view;
    }

    /**
     * Returns true when the URL is consumed here. It returns false only on the http path that ends
     * at the share-info report without a header reload, which leaves the load to the caller.
     */
    @Override
    public boolean processUrlAction(String url) {
        boolean ret = false;
        IWebPageClient client = mView.getWebPageClient();
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: can't be asked for query parameters, so they go straight to
        // the client.
        if (uri.isHierarchical()) {
            String openMode = uri.getQueryParameter("open");
            if (!TextUtils.isEmpty(openMode)) {
                if (openMode.equals("new")) {
                    client.onOpenNewWebPage(mView.getAppContext(), url);
                    return true;
                } else if (openMode.equals("external")) {
                    jumpExternalExplorer(mView.getAppContext(), url);
                    return true;
                }
            }
            // These are plain substring tests on the whole URL. Any URL containing "download"
            // anywhere, even in a query value, opens in the external browser.
            if (url.contains(".apk") || url.contains("download") || url.contains("lkme.cc")) {
                jumpExternalExplorer(mView.getAppContext(), url);
                return true;
            }
            // A null host becomes "", so none of the startsWith checks match and the URL falls to
            // the http or else branch.
            String host = uri.getHost() == null ? "" : uri.getHost();
            // These are prefix matches checked in order, so the first prefix that fits wins. For
            // example, "share_page" is handled as share.
            if (host.startsWith("share")) {
                processShare(url);
            } else if (host.startsWith("dismiss") || url.contains("web/close")) {
                mView.onFinish(url);
            } else if (host.startsWith("back")) {
                String step = uri.getQueryParameter("step");
                if (TextUtils.isEmpty(step)) {
                    step = "1";
                }
                // A missing step means one. A non-numeric step makes parseInt throw
                // NumberFormatException.
                ActivityManager.getInstance().finishActivityByStep(Integer.parseInt(step));
            } else if (host.startsWith(LINK_CUSTOMER_SERVICE)) {
                CustService.getInstance(AndroidBaseLibrary.getContext()).openFeedbackShortLink(url);
            } else if (host.startsWith("wechat")) {
                onLaunchAction("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            } else if (host.startsWith("miniprogram")) {
                openMiniProgram(url);
            } else if (host.startsWith("web_onload")) {
                setAppDeviceInfo(url);
            } else if (host.startsWith("loading")) {
                if (url.contains("hide")) {
                    mView.getWebPageClient().onCloseLoading(uri);
                } else {
                    mView.getWebPageClient().onShowLoading(uri.getQueryParameter("msg"));
                }
            } else if (host.startsWith("toast")) {
                String msg = uri.getQueryParameter("msg");
                String type = uri.getQueryParameter("t");
                // Defaults to 3 when "t" is missing or not a number. For example, toast?msg=hi
                // leaves t at 3, because Integer.valueOf(null) throws and the exception is
                // ignored.
                int t = 3;
                try {
                    t = Integer.valueOf(type);
                } catch (Exception e) {
                }
                mView.getWebPageClient().onAlertToast(msg, t);
            } else if (host.startsWith("title")) {
                String t = uri.getQueryParameter("t");
                if (!TextUtils.isEmpty(t)) {
                    mView.getWebPageClient().onReceivedTitle(mView, t);
                }
            } else if (host.startsWith("dialog")) {
                String tag = uri.getQueryParameter("tag");
                String title = uri.getQueryParameter("title");
                String content = uri.getQueryParameter("content");
                String cancel = uri.getQueryParameter("cancel");
                String confirm = uri.getQueryParameter("confirm");
                mView.getWebPageClient().onAlertDialog(tag, title, content, cancel, confirm);
            } else if (host.startsWith("menu_changed")) {
                loadMenuData();
            } else if (url.startsWith("http")) {
                // A .pdf link not already wrapped by the bundled viewer opens as
                // viewer.html?file=<url> in a new page. The viewer.html check keeps that new URL
                // from being wrapped again.
                if (url.endsWith(".pdf")) {
                    //加载本地pdf预览
                    if (!url.contains("viewer.html")) {
                        String localUrl = String.format("file:///android_asset/pdf/web/viewer.html?file=%s", url);
                        client.onOpenNewWebPage(mView.getAppContext(), localUrl);
                        return true;
                    }
                }
                if (!isAldatorHost(mView.getAppMainHost())
                        || (!url.contains("aldator.com/post/")
                        && !url.contains("aldator.com/group/")
                        && !url.contains("aldator.com/topic/"))) {
                    // This local ShareInfo carries only the link and leaves the shareInfo field
                    // untouched.
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setLink(url);
                    mView.onReceiveShareInfo(shareInfo);
                    if (client.getRequestHeaders() != null && client.getRequestHeaders().size() > 0) {
                        //API 25及以下时带请求头加载
                        if (Build.VERSION.SDK_INT <= 25) {
                            mView.loadUrl(url, client.getRequestHeaders());
                            return true;
                        }
                    }
                    return ret;
                } else {
                    client.shouldOverrideUrlLoading(mView, url);
                    return true;
                }
            } else {
                client.shouldOverrideUrlLoading(mView, url);
                return true;
            }
            // Every custom-host branch above falls through to here and returns true.
            ret = true;
        } else {
            client.shouldOverrideUrlLoading(mView, url);
            return true;
        }

        return ret;
    }

    /**
     * Starts the given launcher activity by explicit component. FLAG_ACTIVITY_NEW_TASK is needed
     * because the start comes from a context that may not be an Activity. Any failure, such as the
     * app not being installed, shows a long toast.
     */
    private void onLaunchAction(String packageName, String className) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(packageName, className);

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            mView.getAppContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mView.getAppContext(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void processShare(String url) {
        webUrl = url;
        final Uri uri = Uri.parse(url);
        // A share link without a query asks the page for its share data and shows the popup at
        // once. That data arrives later through analysisShareData.
        Set<String> keys = uri.getQueryParameterNames();
        if (keys == null || keys.isEmpty()) {
            loadShareData();
            mView.getWebPageClient().onShowSharePopupWindow();
        } else {
            to = uri.getQueryParameter("to");
            // pic=base64 means the picture comes from the page script. The share finishes later in
            // analysisBase64Data using the webUrl and to stored here.
            if ("base64".equals(uri.getQueryParameter("pic"))) {
                loadBase64Data();
            } else {
                setShareInfo(ShareInfo.parse(url, mView.getAppContext()));
            }
        }
    }


    @Override
    public void analysisMenuData(String menuData) {
        if (!TextUtils.isEmpty(menuData)) {
            try {
                JSONObject jsonObject = new JSONObject(menuData);
                // optString gives "" for missing keys. The button is shown only when "show" is
                // exactly the string "1", and malformed JSON is just logged.
                mView.onChangTopRightButton(jsonObject.optString("link"), jsonObject.optString("icon"), jsonObject.optString("title"),
                        "1".equals(jsonObject.optString("show")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void analysisShareData(String share) {
        if (!TextUtils.isEmpty(share)) {
            ShareInfo shareInfo = ShareInfo.parseFromJson(mView.getAppContext(), share);
            mView.onReceiveShareInfo(shareInfo);
        }
    }

    @Override
    public void analysisBase64Data(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Parses the stored webUrl again and attaches the decoded picture, then follows the
            // same to rule as processShare.
            ShareInfo shareInfo = ShareInfo.parse(webUrl, mView.getAppContext());
            shareInfo.setPicBitmap(Base64Utils.base64ToBitmap(data));
            setShareInfo(shareInfo);
        }
    }

    private void setShareInfo(ShareInfo shareInfo) {
        // An empty "to" lets the user pick a target in the popup. Otherwise the info is shared
        // directly through ShareUtils and shareDot is reported.
        if (TextUtils.isEmpty(to)) {
            mView.onReceiveShareInfo(shareInfo);
            mView.getWebPageClient().onShowSharePopupWindow();
        } else {
            ShareUtils.share(mView.getAppContext(), shareInfo, mView.getWebPageClient());
            mView.getWebPageClient().shareDot(shareInfo);
        }

    }

    @Override
    public void analysisDesData() {
        String rawData = "javascript:window.java_obj.showDescription(document.querySelector('meta[name=\"description\"]').getAttribute('content'));";
        loadJs(rawData);
    }

    public void loadBase64Data() {
        String rawData = "javascript:function loadPicBase64(){if(window && window.lcgc && window.lcgc.getPicBase64){var base64DataInfo = window.lcgc.getPicBase64();jsInvoker.onBase64Data(JSON.stringify(base64DataInfo));}};loadPicBase64()";
        loadJs(rawData);
    }

    private void analysisImgData() {
        String rawData = "javascript:window.java_img.showImg((function(){var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){if(imgs[i].style.display != 'none') return imgs[i].src;}})());";
        loadJs(rawData);
    }


    @Override
    public void cutOutMenuData(DataInfo data, String url) {
        // Shows the menu from DataInfo only when its menu_show is "1". Otherwise it hides the
        // button and asks the page for menu data.
        if (data != null && "1".equals(data.getMenu_show())) {
            cutOutMenuShareData(data, url);
        } else {
            mView.onChangTopRightButton(null, null, null, false);
            loadMenuData();
        }
    }


    @Override
    public void cutOutMenuData(String url) {
        if ("1".equals(Uri.parse(url).getQueryParameter("menu_show"))) {
            cutOutMenuShareData(url);
        } else {
            mView.onChangTopRightButton(null, null, null, false);
            loadMenuData();
        }
    }

    private void cutOutMenuShareData(String url) {
        Uri uri = Uri.parse(url);
        String link = uri.getQueryParameter("menu_link");
        String title = uri.getQueryParameter("menu_title");
        String icon = uri.getQueryParameter("menu_icon");
        // Share info is built only when the menu link is empty or its host is exactly "share". Any
        // other link just sets the button.
        if (TextUtils.isEmpty(link) || "share".equals(getHost(link))) {
            shareInfo = ShareInfo.parse(url, mView.getAppContext());
            // Missing values fall back to the WebView title and the page URL. The description is
            // requested from the page through a meta-tag script, and until then it is set to "".
            if (TextUtils.isEmpty(shareInfo.getTitle())) {
                shareInfo.setTitle(mView.getWebView().getTitle());
            }
            if (TextUtils.isEmpty(shareInfo.getDesc())) {
                analysisDesData();
                shareInfo.setDesc("");
            }
            if (TextUtils.isEmpty(shareInfo.getLink())) {
                shareInfo.setLink(url);
            }
            mView.onReceiveShareInfo(shareInfo);
        }
        mView.onChangTopRightButton(link, icon, title, true);
    }


    private void cutOutMenuShareData(DataInfo data, String url) {
        if (data != null) {
            if (TextUtils.isEmpty(data.getMenu_link()) || "share".equals(getHost(data.getMenu_link()))) {
                // Each DataInfo value wins when non-empty. An empty description or icon is instead
                // requested from the page by script, and its field stays unset here.
                shareInfo = new ShareInfo();

                if (TextUtils.isEmpty(data.getTitle())) {
                    shareInfo.setTitle(mView.getWebView().getTitle());
                } else {
                    shareInfo.setTitle(data.getTitle());
                }

                if (TextUtils.isEmpty(data.getDesc())) {
                    analysisDesData();
                } else {
                    shareInfo.setDesc(data.getDesc());
                }

                if (TextUtils.isEmpty(data.getLink())) {
                    shareInfo.setLink(url);
                } else {
                    shareInfo.setLink(data.getLink());
                }

                if (TextUtils.isEmpty(data.getIcon())) {
                    analysisImgData();
                } else {
                    shareInfo.setIcon(data.getIcon());
                }
                mView.onReceiveShareInfo(shareInfo);
            }
            mView.onChangTopRightButton(data.getMenu_link(), data.getMenu_icon(), data.getMenu_title(), true);
        }
    }

    @Override
    public Drawable getRightIcon(String iconUrl) {
        // The icon loads asynchronously at 35 by 35 and is passed to setMenuRightIcon. The method
        // itself always returns null.
        Glide.with(mView.getAppContext()).asBitmap().load(iconUrl).into(new SimpleTarget<Bitmap>(35, 35) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mView.setMenuRightIcon(bitmap);
            }
        });
        return null;
    }

    @Override
    public void setAppDeviceInfo(final String url) {
        if (mView != null) {
            // Casts the view to WebView, so the IView must be a WebView subclass or this throws
            // ClassCastException.
            WebViewUtils.finishLoad((WebView) mView, url, mView.getToken(), mView.getDeviceId(),
                    mView.getApiVersion(), mView.isDebug());
        }
    }

    @Override
    public void loadMenuData() {
        // Always calls back onReceiveMenuInfo, passing the string "null" when the page has no
        // getMenuData. loadShareData below calls back only when getShareData exists.
        String rawData = "javascript:function loadMenuData(){if(window && window.lcgc && window.lcgc.getMenuData){var menuInfo = window.lcgc.getMenuData();jsInvoker.onReceiveMenuInfo(JSON.stringify(menuInfo));}else{jsInvoker.onReceiveMenuInfo(JSON.stringify(null))}};loadMenuData();";
        loadJs(rawData);
    }

    @Override
    public void loadShareData() {
        String rawData = "javascript:function loadShareMsg(){if(window && window.lcgc && window.lcgc.getShareData){var shareInfo = window.lcgc.getShareData();jsInvoker.onReceiveShareInfo(JSON.stringify(shareInfo));}};loadShareMsg();";
        loadJs(rawData);
    }

    @Override
    public void onClose() {
        // Falls back to onBackInfo(false) when the page defines no onClose. onReturn does the
        // same.
        String rawData = "javascript:function loadClose(){if(window && window.lcgc && window.lcgc.onClose){var backInfo = window.lcgc.onClose();jsInvoker.onBackInfo(JSON.stringify(backInfo));}else{jsInvoker.onBackInfo(false)}};loadClose()";
        loadJs(rawData);
    }

    @Override
    public void onReturn() {
        String rawData = "javascript:function loadReturn(){if(window && window.lcgc && window.lcgc.onReturn){var backInfo = window.lcgc.onReturn();jsInvoker.onBackInfo(JSON.stringify(backInfo));}else{jsInvoker.onBackInfo(false)}};loadReturn()";
        loadJs(rawData);
    }

    @Override
    public void onRightAction() {
        // The && chain calls menuAction only when each object along the path exists, so pages
        // without it are left alone.
        String callFunction = "javascript:window && window.lcgc && window.lcgc.menuAction && window.lcgc.menuAction()";
        loadJs(callFunction);
    }

    @Override
    public void openMiniProgram(String url) {
        Uri uri = Uri.parse(url);
        String userName = uri.getQueryParameter("app_id");
        String path = uri.getQueryParameter("path");
        String miniVersion = uri.getQueryParameter("mini_type");
        WXLauchMiniProgram.openWXLauchMiniProgram(mView.getWheatKey(), mView.getAppContext(), userName, path, miniVersion);
    }

    @Override
    public void onCancel(String callback) {
        // Rejects callback names with characters outside letters, digits, '_' and '$' before they
        // are pasted into script. For example, "Pay_1" becomes javascript:onCancelPay_1().
        if (!isFunctionNameSuffix(callback)) {
            return;
        }
        String callFunction = String.format("javascript:onCancel%s()", callback);
        loadJs(callFunction);
    }

    @Override
    public void onConfirm(String callback) {
        if (!isFunctionNameSuffix(callback)) {
            return;
        }
        String callFunction = String.format("javascript:onConfirm%s()", callback);
        loadJs(callFunction);
    }

    /**
     * Accepts null, and an empty string also passes because the loop never runs.
     */
    private static boolean isFunctionNameSuffix(String name) {
        if (name == null) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '$') {
                return false;
            }
        }
        return true;
    }


    /**
     * 自带的浏览器里调起外部的浏览器地址
     */
    @Override
    public void jumpExternalExplorer(Context context, String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void openFileChooserPage(Context context, int[] requestCodes, String action) {

    }


    /**
     * 给当前的UA 加上自定义信息
     *
     * @param currentUA H5里的默认的ua信息
     * @param appendUA  自定义信息给H5的内容
     * @return 新的UA内容
     */
    @Override
    public String appendCustomInfoToUA(String currentUA, String appendUA) {
        // A null current UA becomes "", which leaves a leading space. For example, "Mozilla/5.0"
        // plus "App/1" gives "Mozilla/5.0 App/1".
        return String.format("%s %s", currentUA == null ? "" : currentUA, appendUA);
    }

    /**
     * 拦截某些地址，特殊情况不在本应用里加载,如lkme.cc,growingio.com等
     *
     * @param context
     * @param url
     * @return true代表当前WebView可以加载，false代表不能加载
     */
    @Override
    public boolean canCurrentWebViewLoad(Context context, String url) {
        String host = Uri.parse(url).getHost();
        if ("lkme.cc".equalsIgnoreCase(host) || "growingio.com".equalsIgnoreCase(host)) {
            jumpExternalExplorer(context, url);
            return false;
        }
        return true;
    }

    private void loadJs(String rawData) {
        if (mView != null) {
            mView.loadUrl(rawData);
        }
    }

    @Override
    public boolean isAldatorHost(String host) {
        // Exact match only, so "aldator.com" without www returns false.
        if ("www.aldator.com".equals(host)) {
            return true;
        }
        return false;
    }

    @Override
    public String getHost(String url) {
        // Returns "" for an empty URL. Otherwise the host may be null, for example for a relative
        // path.
        return TextUtils.isEmpty(url) ? "" : Uri.parse(url).getHost();
    }

    @Override
    public void loadMenuShareData(String url, DataInfo dataInfo) {
        Uri uri = Uri.parse(url);
        String menu_show = "";
        if (uri != null) {
            if (!uri.isOpaque()) {
                menu_show = uri.getQueryParameter("menu_show");
            }
        }


        // A DataInfo with menu_show "1" takes priority. The URL's menu_show then hides ("0") or
        // builds ("1") the menu. With neither, both share and menu data are requested from the
        // page.
        if (dataInfo != null && "1".equals(dataInfo.getMenu_show())) {
            cutOutMenuData(dataInfo, url);
        } else if ("0".equals(menu_show)) {
            mView.onChangTopRightButton(null, null, null, false);
            loadMenuData();
        } else if ("1".equals(menu_show)) {
            cutOutMenuData(url);
        } else {
            loadShareData();
            loadMenuData();
        }
    }

    @Override
    public DataInfo getExternalShare(String url) {
        // Copies the eight menu and share query values into a new DataInfo. A missing parameter
        // leaves its field null.
        Uri uri = Uri.parse(url);
        String menu_show = uri.getQueryParameter("menu_show");
        String menu_link = uri.getQueryParameter("menu_link");
        String menu_title = uri.getQueryParameter("menu_title");
        String menu_icon = uri.getQueryParameter("menu_icon");
        String link = uri.getQueryParameter("link");
        String title = uri.getQueryParameter("title");
        String desc = uri.getQueryParameter("desc");
        String icon = uri.getQueryParameter("icon");
        DataInfo dataInfo = new DataInfo();
        dataInfo.setMenu_show(menu_show);
        dataInfo.setMenu_icon(menu_icon);
        dataInfo.setMenu_link(menu_link);
        dataInfo.setMenu_title(menu_title);
        dataInfo.setLink(link);
        dataInfo.setDesc(desc);
        dataInfo.setIcon(icon);
        dataInfo.setTitle(title);
        return dataInfo;
    }

    @Override
    public void showContent(String data) {
        // Writes into the shareInfo field built by cutOutMenuShareData. If that field was never
        // assigned, this throws NullPointerException. showImg has the same rule.
        shareInfo.setDesc(data);
    }

    @Override
    public void showImg(String data) {
        shareInfo.setIcon(data);
    }
}
