package com.lanbelio.view.webpage;

/**
 * The host's cookie handling for CustomWebView: synced before a web page loads, cleaned when the
 * view is destroyed.
 */
public interface WebCookie {
    void syncCookie();

    void cleanCookie();
}
