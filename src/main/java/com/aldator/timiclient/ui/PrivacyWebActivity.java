/*
 * Opens the page given in the URL extra inside a WebView with JavaScript on, shows the page title
 * in the header and closes on the back button.
 */
package com.aldator.timiclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class PrivacyWebActivity extends FragmentActivity {

    protected TextView titleTv;
    private WebView webView;

    public static void invoke(Context context, String url) {
        Intent intent = new Intent(context, PrivacyWebActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web);
        titleTv = (TextView) findViewById(R.id.ad_title);
        findViewById(R.id.ad_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyWebActivity.this.finish();
            }
        });
        final String url = getIntent().getStringExtra("URL");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true consumes the navigation, so links the user taps are not followed and
            // the first page stays shown.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlT) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url1) {
                // Both this and onReceivedTitle write the header, so whichever runs last sets the
                // title.
                titleTv.setText(webView.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTv.setText(title);
            }
        });
        webView.loadUrl(url);
    }
}
