package com.aldator.timiclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbelio.feedback.CustServiceActivity;
import com.lanbelio.view.webpage.CustomWebView;
import com.aldator.timiclient.AppDriver;
import com.aldator.timiclient.AppTestBase;
import com.aldator.timiclient.analysis.outcome.OutcomeAnalysisActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/** A web page of the app's own host, its JS bridges and the app links it follows. */
@Config(shadows = WebPageTest.PageLoads.class)
public class WebPageTest extends AppTestBase {

    /**
     * The web engine's side: keeps the headers each page was asked for with, and runs a
     * "javascript:" URL in the page shown, as a WebView does, instead of making it the page's URL.
     */
    @Implements(WebView.class)
    public static class PageLoads extends ShadowWebView {
        public static final Map<String, Map<String, String>> headers = new HashMap<>();
        public static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (url.startsWith("javascript:")) {
                scripts.add(url);
            } else {
                super.loadUrl(url);
            }
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            headers.put(url, additionalHttpHeaders);
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    static String putImage(String key) {
        return putImageFor(server, key);
    }

    /** Keeps a small picture on the backend stand-in's image CDN; its address. */
    public static String putImageFor(BackendServer server, String key) {
        server.putFile(key, AppDriver.picture(40, 40, 0xffe0a030, Bitmap.CompressFormat.PNG, 100));
        return server.cdnUrl() + key;
    }

    private static CustomWebView webView(AppDriver app) {
        ViewGroup container = (ViewGroup) app.find("fl_webview_container");
        return (CustomWebView) container.getChildAt(0);
    }

    /** What the web engine does when the page follows a link. */
    private static AppDriver follow(AppDriver app, CustomWebView web, String link) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, link);
        return app.settle();
    }

    @Test
    public void ownHostPageGetsTheAppHeadersAndItsLinksOpenScreens() throws Exception {
        server.addAd(6, "本月活动", putImage("act.png"), "https://www.ledger.example/act.html?menu_show=0");
        // signed out, as a new user meets the timeline's ad
        AppDriver app = startToMain().click("iv_activity");
        assertTrue(app.current() instanceof WebPageActivity);
        CustomWebView web = webView(app);
        ShadowWebView shadow = shadowOf(web);
        Map<String, String> headers = PageLoads.headers.get("https://www.ledger.example/act.html?menu_show=0");
        assertTrue(headers.get("X-Device-Info").contains("|Android|"));
        assertTrue(headers.containsKey("Auth-Token"));
        shadow.performSuccessfulPageLoadClientCallbacks();
        app.settle();

        // the page hands its share data to the ShareTools bridge: the share button shows
        Object shareTools = shadow.getJavascriptInterface("ShareTools");
        shareTools.getClass().getMethod("initShareData", String.class, String.class, String.class, String.class)
                .invoke(shareTools, "本月活动", "https://www.ledger.example/act.html", putImage("icon.png"), "记账领好礼");
        app.settle();
        assertEquals(View.VISIBLE, app.find("ad_share_btn").getVisibility());

        follow(app, web, "wwk://toast?msg=%E5%B7%B2%E5%A4%8D%E5%88%B6");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // a link that needs an account, followed while signed out: only a prompt
        follow(app, web, "timi://budget");
        assertTrue(app.current() instanceof WebPageActivity);
        assertEquals("注册/登录后才可使用哦~", ShadowToast.getTextOfLatestToast());
        follow(app, web, "timi://analysis_expend");
        assertTrue(app.current() instanceof OutcomeAnalysisActivity);
        app.back();
        follow(app, web, "wwk://customer_service?topic=feedback");
        assertTrue(app.current() instanceof CustServiceActivity);
        app.back();
        follow(app, web, "timi://wxauth?success=onBind&failure=onFail");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // back asks the page first; a page with no handler of its own answers "go on" through jsInvoker
        app.click("ad_back_btn");
        assertTrue(PageLoads.scripts.get(PageLoads.scripts.size() - 1).contains("jsInvoker.onBackInfo"));
        web.onBackInfo("false");
        app.settle();
        assertTrue(app.current() instanceof MainActivity);
    }
}
