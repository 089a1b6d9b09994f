package com.aldator.timiclient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.lanbelio.android.PackageUtils;
import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.lang.ObjectUtils;
import com.lanbelio.network.NetworkUtils;
import com.lanbelio.share.ShareUtils;
import com.lanbelio.view.webpage.CustomWebView;
import com.lanbelio.view.webpage.IWebPageClient;
import com.lanbelio.view.webpage.ShareInfo;
import com.lanbelio.view.webpage.SimpleWebPageClient;
import com.lanbelio.view.webpage.WebCookie;
import com.lanbelio.view.webpage.WebPageContract;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.ShareDialog;
import com.aldator.timiclient.utils.AliPayUtil;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.ToastUtils;
import com.aldator.timiclient.wxapi.WxAuthEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebPageActivity extends BaseActivity {

    private static final String TAG = "WebPageActivity";
    /**
     * Read from the launch intent in onCreate, and true when the extra is absent.
     */
    protected boolean mUrlMaybeToStartOtherApp = true;


    private static final String REFRESH_URL = "timi://refresh";
    private static final String URL = "URL";
    private static final String URL_MAYBE_TO_START_OTHER_APP = "URL_MAYBE_TO_START_OTHER_APP";

    /**
     * Intent extra key for an int mode. Any nonzero value turns the top-right button into a
     * customer-service entry instead of the share action.
     */
    public static String TYPE = "type";

    protected ImageView closeBtn;
    protected TextView shareBtn;
    protected TextView titleTv;
    protected RelativeLayout mLoadingGv;
    protected String mUrl;
    private static final String FAIL_URL = "file:///android_asset/error.html";
    /**
     * Set when the page asks for the share popup. The next share info that arrives opens the
     * dialog and clears the flag.
     */
    private boolean isShow;
    private int type;
    public static void invoke(Context context, String url) {
        invoke(context, url, true);
    }

    /**
     * When mayStartOtherApp is true and the host equals lkme.cc (case ignored), the URL is handed
     * to the system with ACTION_VIEW. Every other URL, or any URL when the flag is false, opens in
     * a new WebPageActivity that carries the URL and the flag. A URL without an authority has a
     * null host, so it always takes the second path.
     */
    public static void invoke(Context context, String url, boolean mayStartOtherApp) {
        Uri uri = Uri.parse(url);
        if (mayStartOtherApp && uri.getHost() != null && "lkme.cc".compareToIgnoreCase(uri.getHost()) == 0) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            Intent intent=new Intent(context,WebPageActivity.class);
            intent.putExtra(URL, url);
            intent.putExtra(URL_MAYBE_TO_START_OTHER_APP, mayStartOtherApp);
            context.startActivity(intent);
        }
    }
    CustomWebView wv_webview;
    protected ShareTools shareTools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initWebview because that method loads mUrl and uses type to
        // set up the top-right button.
        mUrl = getIntent().getStringExtra(URL);
        type = getIntent().getIntExtra(TYPE, 0);
        mUrlMaybeToStartOtherApp = getIntent().getBooleanExtra(URL_MAYBE_TO_START_OTHER_APP, true);
        setContentView(R.layout.activity_webview);
        // The views must be bound before initWebview, which passes shareBtn to the web view
        // builder and adds the web view to webview_container.
        closeBtn = $(R.id.ad_back_btn);
        shareBtn = $(R.id.ad_share_btn);
        titleTv = $(R.id.ad_title);
        mLoadingGv = $(R.id.loading_page);
        webview_container = $(R.id.fl_webview_container);
        initWebview();

        // One listener serves the back button, the share button and the close icon, and tells them
        // apart by view id.
        MyClickListener listener = new MyClickListener();
        closeBtn.setOnClickListener(listener);
        shareBtn.setOnClickListener(listener);
        $(R.id.iv_close).setOnClickListener(listener);

    }

    FrameLayout webview_container;
    private Map<String, String> reqHeaders;
    /**
     * Builds the page client that routes web events into this activity, then builds the web view
     * with app name, version, token and device id. It attaches the view to the container, loads
     * mUrl and registers ShareTools as the page's ShareTools JavaScript object.
     */
    protected void initWebview() {
        SimpleWebPageClient pageClient = new SimpleWebPageClient() {
            @Override
            public void onPageStarted(WebPageContract.IView webview, String url, Bitmap favicon) {
                super.onPageStarted(webview, url, favicon);
            }

            @Override
            public void shouldOverrideUrlLoading(WebPageContract.IView view, String url) {
                // Every link the page navigates to goes through loadTimiUrl, which chooses between
                // an external app, a native action and loading in the web view.
                loadTimiUrl(url);
            }

            @Override
            public void onReceivedTitle(WebPageContract.IView view, String title) {
                setActionbarTitle(title);
            }

            @Override
            public void onOpenNewWebPage(Context context, String url) {
                // The new activity gets only the URL extra, so it starts with type 0 and the
                // may-start-other-app flag at its default of true.
                Bundle bundle = new Bundle();
                bundle.putString(URL, url);
                Intent intent = new Intent();
                intent.setClass(WebPageActivity.this, WebPageActivity.class);

                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onShowLoading(final String message) {
                super.onShowLoading(message);
                // The message is not displayed; only the loading overlay is shown.
                showLoading(message);
            }

            @Override
            public void onCloseLoading(Uri uri) {
                super.onCloseLoading(uri);
                closeLoading(uri);
            }

            @Override
            public void onAlertDialog(final String callbackId, final String title, final String message,
                                      final String cancelText, final String okText) {
                super.onAlertDialog(callbackId, title, message, cancelText, okText);
                showDialog(callbackId, title, message, cancelText, okText);
            }

            @Override
            public void onAlertToast(final String message, final int duration) {
                super.onAlertToast(message, duration);
                showToast(message);
            }

            @Override
            public void onPageFinished(WebPageContract.IView view, String url) {
                super.onPageFinished(view, url);
                setActionbarTitle(wv_webview.getTitle());

                // Cookies are synced for the URL that just finished, not for the starting mUrl.
                AppUtils.syncCookies(WebPageActivity.this, url);

                hideWebTitleBar(url);

            }
            @Override
            public void onProgressChanged(WebPageContract.IView view, int newProgress) {
                // Only full progress hides the overlay. Intermediate values leave it as it is.
                if (newProgress == 100) {
                    mLoadingGv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowSharePopupWindow() {
                isShow = true;
            }

            @Override
            public void shareDot(ShareInfo info) {
                super.shareDot(info);
            }

            @Override
            public void onReceiveShareInfo(final ShareInfo info) {
                super.onReceiveShareInfo(info);
                // Share info that arrives without a prior popup request is not shown. The flag is
                // cleared after showing, so the next info needs a new request.
                if (isShow) {
                    showShareDialog(info);
                    isShow = !isShow;
                }

            }

            @Override
            public void shareSuccess(Platform platform) {
                super.shareSuccess(platform);
                // Reports the share outcome to the page by calling its lcgc callback.
                wv_webview.loadUrl("javascript:lcgc.shareSuccess()");
            }

            @Override
            public void shareFailure(Platform platform, Throwable e) {
                super.shareFailure(platform, e);
                wv_webview.loadUrl("javascript:lcgc.shareFailure()");
            }

            @Override
            public void shareCancel(Platform platform) {
                super.shareCancel(platform);
                wv_webview.loadUrl("javascript:lcgc.shareCancel()");
            }

            @Override
            public void loadNativeLink(String url) {
                loadTimiUrl(url);
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                Log.i("DDDDD", mUrl);
                // The device-info header is computed once and cached in reqHeaders. Auth-Token is
                // rewritten on every call, so a login or logout after the first request is picked
                // up. The same map object is returned each time.
                if (reqHeaders == null) {
                    reqHeaders = new HashMap<>();
                    reqHeaders.put("X-Device-Info", NetworkUtils.getXDeviceInfo(PrefsManager.getInstance().getDeviceId()));
                }
                reqHeaders.put("Auth-Token", BillApiClient.addColonPrefix(UserSession.getInstance().getAuthToken()));
                return reqHeaders;
            }
        };
        // The auth token falls back to an empty string when the session has none.
        wv_webview = new CustomWebView.Builder(this)
                .webPageClient(pageClient)
                .appName(PackageUtils.getAppName())
                .appVersion(PackageUtils.getVersionName())
                .appMainHost("https://www.ledger.example")
                .token(ObjectUtils.getOpt(UserSession.getInstance().getAuthToken(), ""))
                .deviceId(PrefsManager.getInstance().getDeviceId())
                .apiversion("v2")
                .wheatKey("WECHAT_APP_ID")
                .topRightButton(shareBtn)
                .isDebug(false)
                .addCookieCallBack(new WebCookie() {
                    @Override
                    public void syncCookie() {
                        // Cookie sync here uses the starting mUrl, whatever page is currently
                        // shown.
                        AppUtils.syncCookies(WebPageActivity.this,mUrl);
                    }

                    @Override
                    public void cleanCookie() {
                        AppUtils.clearCookies(WebPageActivity.this);
                    }
                })
                .build();

        webview_container.addView(wv_webview);
        wv_webview.getSettings().setLoadWithOverviewMode(true);

        // A nonzero type shows the button at once with a customer-service label, and goWebAction
        // then treats clicks as a request for the FAQ screen.
        if (type != 0) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setText("在线客服");
        }

        loadUrl(mUrl);
        shareTools = new ShareTools();
        // The page calls the JavascriptInterface-annotated methods through window.ShareTools.
        wv_webview.addJavascriptInterface(shareTools, "ShareTools");
    }


    public void setActionbarTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * ad_back_btn steps back in the page, iv_close leaves the activity, and ad_share_btn runs
     * goWebAction.
     */
    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.ad_back_btn:
                    webviewGoBack();
                    break;
                case R.id.iv_close:
                    finish();
                    break;
                case R.id.ad_share_btn:
                    goWebAction();
                    break;
            }
        }
    }
    //供网页通过 JavascriptInterface 回传分享数据
    class ShareTools {

        /**
         * The four share fields are filled either by the page's initShareData call or from a
         * ShareInfo by setData. They are read for analytics when a share channel is chosen.
         */
        private String title;
        private String url;
        private String imgUrl;
        private String desc;
        /**
         * Becomes true on the first complete set of share data and is never reset. An incomplete
         * later call therefore keeps the earlier values and leaves the button visible.
         */
        private boolean isInit = false;

        @JavascriptInterface
        public void initShareData(String title, String url, String imgUrl, String desc) {
            // All four values must be non-empty; otherwise the fields are left untouched.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(desc)) {
                isInit = true;
                this.title = title;
                this.url = url;
                this.imgUrl = imgUrl;
                this.desc = desc;
            }

            // JavaScript interface methods run off the UI thread, so the visibility change is
            // posted to the button's view queue.
            shareBtn.post(new Runnable() {
                @Override
                public void run() {
                    if (isInit) {
                        shareBtn.setVisibility(View.VISIBLE);
                    } else {
                        shareBtn.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        /**
         * Overwrites the four fields without touching isInit.
         */
        public void setData(ShareInfo info) {
            this.title = info.getTitle();
            this.url = info.getLink();
            this.imgUrl = info.getIcon();
            this.desc = info.getDesc();
        }

    }

    private static final String SHARE_TITLE_STR = "share-title";
    private static final String SHARE_URL_STR = "share-link";
    private static final String SHARE_IMG_URL_STR = "share-icon";
    private static final String SHARE_DESC_URL_STR = "share-description";
    private static final String SHARE_CHANNLE_QQ = "QQ";
    private static final String SHARE_CHANNLE_WECHAT = "Wechat";
    private static final String SHARE_CHANNLE_WECHAT_MOMENTS = "WechatMoments";
    private static final String SHARE_CHANNLE_WEIBO = "Weibo";

    protected void webviewGoBack() {
        wv_webview.onPageBack();
    }

    /**
     * With a nonzero type, a logged-in user gets the FAQ and feedback screen and anyone else gets
     * the login screen. With type 0 the click is passed to the web view's own top-right button
     * handling.
     */
    public void goWebAction() {
        if (type != 0) {
            if (UserSession.getInstance().isLoggedIn()) {
                Intent intent = new Intent();
                intent.setClass(this, FaqAndFeedbackActivity.class);
                startActivity(intent);
            } else {
                LoginActivity.invoke(this);
            }
        } else {
            wv_webview.onTopRightButtonClick(shareBtn);
        }
    }

    /**
     * setData copies the info into shareTools first, because each channel's analytics report reads
     * title and url from there.
     */
    protected void showShareDialog(final ShareInfo info) {
        shareTools.setData(info);
        ShareDialog dialog = new ShareDialog(this);
        dialog.addShareListener(new ShareDialog.ShareListener() {
            @Override
            public void share2QQ() {
                // Each channel stamps its platform name on the shared info before ShareUtils sends
                // it. The outcome comes back through the listener from getListener.
                info.setPlatform(QQ.NAME);
                ShareUtils.share(WebPageActivity.this, info, getListener());
                AnalyticsReporter.shareToQq(WebPageActivity.this, shareTools.title, shareTools.url);
            }

            @Override
            public void share2Wechat() {
                info.setPlatform(Wechat.NAME);
                ShareUtils.share(WebPageActivity.this, info, getListener());
                AnalyticsReporter.shareToWxSession(WebPageActivity.this, shareTools.title, shareTools.url);
            }

            @Override
            public void share2Weibo() {
                info.setPlatform(SinaWeibo.NAME);
                ShareUtils.share(WebPageActivity.this, info, getListener());
                AnalyticsReporter.shareToWeibo(WebPageActivity.this, shareTools.title, shareTools.url);
            }

            @Override
            public void share2Wechatmoments() {
                info.setPlatform(WechatMoments.NAME);
                ShareUtils.share(WebPageActivity.this, info, getListener());
                AnalyticsReporter.shareToWxMoment(WebPageActivity.this, shareTools.title, shareTools.url);
            }
        });
        dialog.show();
    }

    /**
     * The script defines a lookup that scans every input element for one whose class list contains
     * the given class and returns its value. It reads the share-title, share-link, share-icon and
     * share-description values, turns missing ones into null, and passes all four to
     * ShareTools.initShareData. A javascript: URL has no host, so loadUrl sends it without the
     * extra headers.
     */
    protected void invokeJsInitCode() {
        String initJs = "getTimiShareValueByClass=function(sClass){" +
                "var aEle=document.getElementsByTagName('input');" +
                "for(var i=0;i<aEle.length;i++){" +
                "var arr=aEle[i].className.split(/\\s+/);" +
                "for(var j=0;j<arr.length;j++){" +
                "if(arr[j]==sClass){" +
                "return aEle[i].value;" +
                "}}}};" +
                "var titleStr = getTimiShareValueByClass('share-title');" +
                "if(titleStr==undefined) titleStr=null;" +
                "var urlStr = getTimiShareValueByClass('share-link');" +
                "if(urlStr==undefined) urlStr=null;" +
                "var imgUrlStr = getTimiShareValueByClass('share-icon');" +
                "if(imgUrlStr==undefined) imgUrlStr=null;" +
                "var descStr = getTimiShareValueByClass('share-description');" +
                "if(descStr==undefined) descStr=null;" +
                "ShareTools.initShareData(titleStr,urlStr,imgUrlStr,descStr);";
        loadUrl("javascript:" + initJs);
    }

    //自家域名的页面带上设备信息和登录凭证
    private void loadUrl(String url) {
        // Returns without loading anything while the starting mUrl is empty.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        try {
            // A host equal to, or a subdomain of, ledger.example, forum.example, planner.example
            // or funds.example gets the device-info and auth-token headers. Any other host, a null
            // host, or a parse failure loads the URL with no extra headers.
            String host = Uri.parse(url).getHost();
            if (host != null && (isHostOf(host, "ledger.example") || isHostOf(host, "forum.example")
                    || isHostOf(host, "planner.example") || isHostOf(host, "funds.example"))) {
                wv_webview.loadUrl(url, CollectionUtils.newHashMap("X-Device-Info",
                        NetworkUtils.getXDeviceInfo(PrefsManager.getInstance().getDeviceId()), "Auth-Token",
                        BillApiClient.addColonPrefix(UserSession.getInstance().getAuthToken())));
            } else {
                wv_webview.loadUrl(url);
            }
        } catch (Exception e) {
            wv_webview.loadUrl(url);
        }
    }

    /**
     * Matches a host against a domain or any subdomain, ignoring case. "M.Ledger.Example" and
     * "a.ledger.example" match ledger.example, while "otherledger.example" does not, because a dot
     * must come before the domain.
     */
    private static boolean isHostOf(String host, String domain) {
        String h = host.toLowerCase(Locale.US);
        return h.equals(domain) || h.endsWith("." + domain);
    }


    /**
     * Appends code as a query parameter: "p?a=1" with "9" gives "p?a=1&code=9", and "p" gives
     * "p?code=9". The code is inserted as given.
     */
    public String addUrlCode(String url, String code) {
        return url.contains("?") ? String.format("%s&code=%s", url, code) : String.format("%s?code=%s", url, code);
    }

    /**
     * For URLs containing that host string, injects a style that hides elements with the
     * vux-header class. The try/catch inside the script keeps page errors from surfacing.
     */
    public void hideWebTitleBar(String url) {
        if (url.contains("digitalin.com.cn")) {
            wv_webview.loadUrl("javascript:try{var timi_style = document.createElement('style');" +
                    "timi_style.type = 'text/css';" +
                    "timi_style.innerHTML=\".vux-header{ display:none }\";" +
                    "document.body.appendChild(timi_style);}catch(e){}");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the page client so requests it started can complete.
        final IWebPageClient client = wv_webview.getWebPageClient();
        if (client != null) {
            client.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cookies are synced and the web view resumed before any reload, so a reloaded page sees
        // current cookies.
        AppUtils.syncCookies(this, mUrl);
        wv_webview.onResume();

        final String url = wv_webview.getUrl();
        // A current URL with the query parameter refresh=1 is reloaded each time the activity
        // resumes.
        if (!TextUtils.isEmpty(url)
                && "1".equals(Uri.parse(wv_webview.getUrl()).getQueryParameter("refresh"))) {
            loadUrl(url);
        }

        // Posted so it runs after resume handling. The guard chain calls lcgc.onShow only if the
        // page defines it.
        wv_webview.post(new Runnable() {
            @Override
            public void run() {
                wv_webview.loadUrl("javascript:window && window.lcgc && window.lcgc.onShow && window.lcgc.onShow()");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv_webview.onPause();
    }

    /**
     * Empty URLs are ignored. weixin:, alipays:, mailto: and tel: links go to whatever app handles
     * them, and a failure to start one is swallowed. Links with the timi or wwk scheme are
     * dispatched by host, and URLs with any other scheme are not loaded by this method.
     */
    private void loadTimiUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("mailto:") ||
                url.startsWith("tel:")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
            }
            return;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if ("timi".equals(scheme) || "wwk".equals(scheme)) {
            // The event host reports the URL to analytics. wxauth and login store the URL so the
            // later onEvent can read its callback names.
            if ("event".equals(host)) {
                AnalyticsReporter.reportUri(getApplicationContext(), url);
            } else if ("wxauth".equals(host)) {
                mWxauthUrl = url;
                bindWechat();
            } else if ("alipay".equals(host)) {
                AliPayUtil.getInstance().pay(this, url);
            } else if ("login".equals(host)) {
                mLoginUrl = url;
                // An already logged-in user gets no login screen.
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.invoke(this);
                }
            } else if (UrlRouter.handleUrl(this, url, "H5页面", true)) {
            } else {
                if (!TextUtils.isEmpty(UserSession.getInstance().getAuthToken())) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Device-Info", NetworkUtils.getXDeviceInfo(PrefsManager.getInstance().getDeviceId()));
                    headers.put("Auth-Token", BillApiClient.addColonPrefix(UserSession.getInstance().getAuthToken()));
                    headers.put("Referer", wv_webview.getUrl());
                    wv_webview.loadUrl(url, headers);
                } else {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", wv_webview.getUrl());
                    wv_webview.loadUrl(url, headers);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is cleared and destroyed before the activity's own teardown, and cookies
        // are cleared as well.
        wv_webview.clearCache(true);
        wv_webview.clearHistory();
        wv_webview.removeAllViews();
        wv_webview.destroy();

        AppUtils.clearCookies(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish(null);
                result = true;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @OnClick(R.id.ad_back_btn)
    public void finish(View view) {
        wv_webview.onPageBack();
    }

    private void showToast(String message) {
        // Passes 1 as the duration argument, where the share-error toast below passes 0.
        ToastUtils.showToast(WebPageActivity.this, message, 1L);
    }

    private void showLoading(String message) {
        mLoadingGv.setVisibility(View.VISIBLE);
    }

    private void closeLoading(Uri uri) {
        mLoadingGv.setVisibility(View.GONE);
    }

    /**
     * The callback id is appended to the JavaScript function names. For id "7", OK calls
     * onConfirm7() and cancel calls onCancel7().
     */
    private void showDialog(final String callbackId, String title, String message, final String cancelText,
                            final String okText) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        wv_webview.loadUrl("javascript:onConfirm" + callbackId + "();");
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        wv_webview.loadUrl("javascript:onCancel" + callbackId + "();");
                    }
                }).show();
    }

    /**
     * Sets the title only when it is non-empty, and hides the loading overlay at full progress.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                setActionbarTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                mLoadingGv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The wxauth link last handled by loadTimiUrl. Its success and failure query parameters name
     * the page callbacks for the authorization result.
     */
    private String mWxauthUrl;

    public void onEvent(WxAuthEvent event) {
        if (event != null) {
            if (mWxauthUrl == null) {
                return;
            }
            Uri uri = Uri.parse(mWxauthUrl);
            String success = uri.getQueryParameter("success");
            String failure = uri.getQueryParameter("failure");
            if (event.success) {
                executeFunc(success, event.code);
            } else {
                executeFunc(failure);
            }
        }
    }

    /**
     * The login link last handled. Its success and cancel parameters name the callbacks run on
     * login events.
     */
    private String mLoginUrl;

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * login_success runs the success callback and login_cancel runs the cancel callback; other
     * event types do nothing.
     */
    public void onEvent(EventType eventType) {
        if (TextUtils.isEmpty(mLoginUrl)) {
            return;
        }
        Uri uri = Uri.parse(mLoginUrl);
        String success = uri.getQueryParameter("success");
        String cancel = uri.getQueryParameter("cancel");
        if (eventType == EventType.login_success) {
            executeFunc(success);
        } else if (eventType == EventType.login_cancel) {
            executeFunc(cancel);
        }
    }

    /**
     * The name must look like a JavaScript identifier, so "onOk" runs while "a();b" or null does
     * nothing. Backslashes are escaped before quotes, because otherwise the backslash added for a
     * quote would itself be doubled; "it's" becomes 'it\'s'. The guard chain calls the function
     * only if window.lcgc defines it, and an empty argument calls it with no arguments.
     */
    public void executeFunc(String fun, String paramOne) {
        if (fun == null || !fun.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
            return;
        }
        if (paramOne != null) {
            paramOne = paramOne.replace("\\", "\\\\").replace("'", "\\'");
        }
        String script = "javascript:window && window.lcgc && window.lcgc." + fun + " && window.lcgc." + fun +
                "(" + (TextUtils.isEmpty(paramOne) ? "" : ("'" + paramOne + "'")) + ")";
        Log.i("DDDD", fun);
        wv_webview.loadUrl(script);
    }

    public void executeFunc(String fun) {
        executeFunc(fun, null);
    }

    private void bindWechat() {
        // The request asks for the user-info scope. When the WeChat app is missing, a toast is
        // shown and no request is sent.
        if (TimiApplication.mWxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_userinfo";
            TimiApplication.mWxApi.sendReq(req);
        } else {
            DialogUtils.showToast(this, "请先安装微信");
        }
    }

    /**
     * Each call builds a new listener that reports the share outcome to the page. A missing WeChat
     * client shows a toast instead, and the page is not told about that failure.
     */
    private PlatformActionListener getListener() {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                wv_webview.loadUrl("javascript:lcgc.shareSuccess()");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (throwable instanceof WechatClientNotExistException) {
                    showMessage("没有安装微信客户端");
                } else {
                    wv_webview.loadUrl("javascript:lcgc.shareFailure()");
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                wv_webview.loadUrl("javascript:lcgc.shareCancel()");
            }

            private void showMessage(String message) {
                ToastUtils.showToast(WebPageActivity.this, message, 0L);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the page client too, after the base class handles them.
        super.onActivityResult(requestCode, resultCode, data);
        final IWebPageClient client = wv_webview.getWebPageClient();
        if (client != null) {
            client.onActivityResult(requestCode, resultCode, data);
        }
    }
}
