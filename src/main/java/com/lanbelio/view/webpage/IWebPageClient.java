/*
 * Callback contract through which a web page view hands its host page lifecycle events, JavaScript
 * dialogs, custom-view and error hooks, activity and permission results, and sharing outcomes.
 * Most methods receive the WebPageContract.IView that raised the event. setCustomWebView gives the
 * client that view up front, and getRequestHeaders is where the client supplies data back for page
 * loads. SimpleWebPageClient implements most of these methods, and SimpleWebPageActivity forwards
 * its own activity and permission results here.
 */
package com.lanbelio.view.webpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import java.util.Map;

/**
 * 网页浏览器WebClient的接口
 *
 */

public interface IWebPageClient {

    /**
     * Returns void, so unlike the WebView callback of the same name it cannot tell the caller
     * whether the URL was handled.
     */
    void shouldOverrideUrlLoading(WebPageContract.IView webView, String url);

    /** 页面开始加载的时候执行 */
    void onPageStarted(WebPageContract.IView webView, String url, Bitmap favicon);

    /** 页面加载完成的时候执行  */
    void onPageFinished(WebPageContract.IView webView, String url);

    /** 接收页面的加载进度  */
    void onProgressChanged(WebPageContract.IView view, int newProgress);

    /** 接收页面的标题  */
    void onReceivedTitle(WebPageContract.IView view, String title);

    /** Notify the host application to update its visual state of the close button. */
    void onChangeCloseButtonEnabled();

    /** 响应Js的警告信息 */
    void onJsAlert(WebPageContract.IView view, String url, String message, JsResult result);

    /** 响应Js的确认对话框 */
    void onJsConfirm(WebPageContract.IView view, String url, String message, JsResult result);

    /**
     * Mirrors the WebChromeClient hook of the same name, and SimpleWebPageClient returns null from
     * it.
     */
    View getVideoLoadingProgressView();

    /**
     * Counterpart of onShowCustomView, called when the custom view should be taken down again.
     */
    void onHideCustomView ();

    /**
     * The callback parameter is WebChromeClient's own CustomViewCallback type.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /** 在网页需要打开一个新的页面的时候回调此方法 */
    void onOpenNewWebPage(Context context, String url);

    /** 回调的可操作的原生页面的链接 */
    void loadNativeLink(String url);

    /**
     * Unlike most methods here, it takes the platform WebView with its request and error objects
     * instead of an IView.
     */
    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    /** 刷新页面 */
    void refreshPage(WebPageContract.IView view, String url);

    /** 当页面关闭或者是主动请求，回调该方法 */
    void onFinish(String url);

    /** 接收分享信息 */
    void onReceiveShareInfo(ShareInfo shareInfo);

    /** 加载页面时附带的请求头 */
    Map<String, String> getRequestHeaders();

    /** 显示分享的PopupWindow */
    void onShowSharePopupWindow();

    /** 接收分享图片的数据，其实是通过的onReceiveShareInfo中的ShareInfo对象的getPic返回的数据 */
    void onReceiveSharePic(String shareImage);

    /**
     * Shows a loading indicator with the given text; onCloseLoading below is its counterpart.
     */
    void onShowLoading(String content);

    /**
     * Counterpart of onShowLoading, but it receives a Uri instead of text.
     */
    void onCloseLoading(Uri uri);

    /**
     * isShort is passed as an int flag, not as a boolean.
     */
    void onAlertToast(String content, int isShort);

    /**
     * Carries the title, the text, both button labels and a redirect string in a single call.
     */
    void onAlertDialog(String title, String content, String cancelText, String confirmText, String redirect);




    // ---------------StartActivityForResult 与 requestPermission的交互-----------------
    /** 实现上传,拍照,选图,选文件,拍照上传,本地实现 */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** 接收H5权限申请，交给原生调用并回调相应的请求 */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /** 将CustomWebView传给WebClient */
    void setCustomWebView(WebPageContract.IView webView);

    // --------------- ShareSDK分享方法的回调 ----------------
    /** 取消分享 */
    void shareCancel(Platform platform);

    /** 分享失败 */
    void shareFailure(Platform platform, Throwable throwable);

    /** 分享成功 */
    void shareSuccess(Platform platform);

    /** 分享的统计 */
    void shareDot(ShareInfo shareInfo);
}
