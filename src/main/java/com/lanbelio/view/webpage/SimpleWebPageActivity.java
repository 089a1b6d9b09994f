/*
 * Sample activity that hosts a CustomWebView in a frame container under a custom title bar.
 * onCreate inflates the layout, wires the title-bar clicks and builds the web view with an
 * anonymous SimpleWebPageClient. It then loads the URL from the "baseUrl" extra, or a fixed
 * fallback URL. Activity and permission results are passed on to the web view's client, while back
 * and top-right button clicks go to the web view itself. toastHere and a ShareSDK listener report
 * sharing outcomes to the user.
 */
package com.lanbelio.view.webpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.lanbelio.library.R;

import java.util.HashMap;
import java.util.Map;

public class SimpleWebPageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * URL loaded at start; SimpleWebPageClient.onOpenNewWebPage relaunches this class with the
     * next URL under the same extra key.
     */
    private String baseUrl;
    private CustomWebView mCustomWebView;
    /**
     * Holds the last share info received from the page; it is set from the client's
     * onReceiveShareInfo callback.
     */
    private ShareInfo mShareInfo;

    private View mNav_background;
    private ImageView mIv_back;
    private TextView mTitle_item_back;
    private TextView mTitle_item_message;
    private Button mTitle_item_ibt_right;
    private FrameLayout mFl_webview_container;
    private String refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_page);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * initTitleBar must run first, because the builder below takes mTitle_item_ibt_right as its
     * top-right button.
     */
    private void initView() {
        initTitleBar();

        mFl_webview_container = (FrameLayout) findViewById(R.id.fl_webview_container);

        // SimpleWebPageClient is abstract and leaves shouldOverrideUrlLoading, loadNativeLink and
        // onReceivedTitle unimplemented, so this anonymous class has to supply them. Here they,
        // and onShowSharePopupWindow, do nothing, so page titles never reach the title bar.
        SimpleWebPageClient webClient = new SimpleWebPageClient() {
            @Override
            public void shouldOverrideUrlLoading(WebPageContract.IView webView, String url) {

            }

            @Override
            public void loadNativeLink(String url) {

            }

            @Override
            public void onReceivedTitle(WebPageContract.IView view, String title) {

            }

            @Override
            public void onShowSharePopupWindow() {

            }

            @Override
            public void onReceiveShareInfo(ShareInfo shareInfo) {
                // The super call first passes any non-empty picture on to onReceiveSharePic; the
                // info is kept afterwards.
                super.onReceiveShareInfo(shareInfo);
                mShareInfo = shareInfo;
            }

            // Replaces the client's null default and builds a new map on each call, holding a
            // fixed device-info header and an auth token header.
            @Override
            public Map<String, String> getRequestHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Device-Info", "debug|Android|5.5.3|GSM-000000000000000|unknown-Google Nexus 5 - 5.0.0 - API 21 - 1080x1920|5.0|WIFI|2f8fb263daacf51b|cb81a3f9e87a4a04ab6daba0cf2035d0|000000000000000|1104a897928d954a10f");
                headers.put("Auth-Token", "YOUR_AUTH_TOKEN");
                return headers;
            }
        };

        // Empty strings are passed for token, device id and API version, and cookie syncing and
        // cleaning are left as no-ops.
        mCustomWebView = new CustomWebView.Builder(this)
                .webPageClient(webClient)
                .appName(getAppName())
                .appVersion(getAppVersion())
                .appMainHost(getAppMainHost())
                .token("")
                .deviceId("")
                .apiversion("")
                .topRightButton(mTitle_item_ibt_right)     //右上角的按钮
                .addCookieCallBack(new WebCookie() {                //WebCookie为接口，若无需实现自定义Cookie相关操作，直接在方法块内返回空即可；
                    @Override
                    public void syncCookie() {
                    }

                    @Override
                    public void cleanCookie() {
                    }
                }).build();

        // A launch without the extra gives null, which falls back to the fixed detail URL below.
        baseUrl = getIntent().getStringExtra("baseUrl");
        if (baseUrl == null) {
            baseUrl = "https://test.sampleapp.example/mobile/jd/detail.html?id=1836144015";
        }
        mCustomWebView.loadUrl(baseUrl);

        mFl_webview_container.addView(mCustomWebView);
    }

    /**
     * Posting through the container's view queue runs the toast on the UI thread, so share
     * callbacks can call this from another thread.
     */
    private void toastHere(final String content) {
        mFl_webview_container.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SimpleWebPageActivity.this, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the title-bar views; the nav background, the right button and the back icon all
     * share this activity as their click listener.
     */
    private void initTitleBar() {
        mNav_background = findViewById(R.id.nav_background);
        mIv_back = (ImageView) findViewById(R.id.iv_back);
        mTitle_item_back = (TextView) findViewById(R.id.title_item_back);
        mTitle_item_message = (TextView) findViewById(R.id.title_item_message);
        mTitle_item_ibt_right = (Button) findViewById(R.id.title_item_ibt_right);

        mNav_background.setOnClickListener(this);
        mTitle_item_ibt_right.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
    }


    /**
     * Forwards the result to the client after the platform handling. This is how file-chooser
     * picks under request codes 256 and 288 reach the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCustomWebView.getWebPageClient().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwarded the same way, so the client can reopen the file chooser or answer a geolocation
     * prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCustomWebView.getWebPageClient().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only the back icon and the top-right button lead to an action; a click on the nav background
     * matches neither branch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            mCustomWebView.onPageBack();
        } else if (id == R.id.title_item_ibt_right) {
            mCustomWebView.onTopRightButtonClick(v);
        }
    }

    /**
     * These fixed app name, version and host values are handed to the builder in initView.
     */
    public String getAppName() {
        return "sampleapp";
    }

    public String getAppVersion() {
        return "5.13.0";
    }

    public String getAppMainHost() {
        return "www.sampleapp.example";
    }

    /**
     * Turns each ShareSDK outcome into a short toast; an error caused by a missing WeChat client
     * gets its own message.
     */
    PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (throwable instanceof WechatClientNotExistException) {
                toastHere("没有安装微信客户端");
            } else {
                toastHere("分享失败");
            }
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            toastHere("分享成功");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            toastHere("取消分享");
        }
    };
}
