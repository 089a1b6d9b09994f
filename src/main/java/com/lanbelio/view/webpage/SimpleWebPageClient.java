/*
 * Base web page client that gives default behaviour to most IWebPageClient callbacks and leaves
 * shouldOverrideUrlLoading, loadNativeLink and onReceivedTitle to subclasses. It keeps the
 * CustomWebView passed to setCustomWebView and works directly on that view's upload callbacks, its
 * presenter and its geolocation and file-chooser methods. File-chooser results under request codes
 * 256 and 288 become answers for whichever upload callback is pending. Permission results under
 * codes 16 and 32 reopen the chooser or answer a geolocation request. Most other callbacks are
 * no-ops, and onReceiveShareInfo passes a shared picture on to onReceiveSharePic.
 */
package com.lanbelio.view.webpage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.lanbelio.AndroidBaseLibrary;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class SimpleWebPageClient implements IWebPageClient {

    /**
     * Set only through setCustomWebView. onPageFinished, onActivityResult and
     * onRequestPermissionsResult read it, so it must be set before any of them runs.
     */
    private CustomWebView mCustomWebView;

    /** 将CustomWebView传给WebClient */
    @Override
    public void setCustomWebView(WebPageContract.IView webView) {
        // The cast means any IView other than a CustomWebView fails here with a
        // ClassCastException.
        mCustomWebView = (CustomWebView) webView;
    }

    /** 在网页需要打开一个新的页面的时候回调此方法 */
    @Override
    public void onOpenNewWebPage(Context context, String url) {
        // Contexts that are not an Activity are ignored. An Activity is started again as a new
        // instance of its own class, with the URL under "baseUrl", the extra SimpleWebPageActivity
        // reads.
        if (context instanceof Activity){
            Intent intent = new Intent(context, context.getClass());
            intent.putExtra("baseUrl", url);
            context.startActivity(intent);
        }
    }

    /** 页面开始加载的时候执行 */
    @Override
    public void onPageStarted(WebPageContract.IView webView, String url, Bitmap favicon) {

    }

    /** 页面加载完成的时候执行 */
    @Override
    public void onPageFinished(WebPageContract.IView webView, String url) {
        // Passes the finished URL to the view's presenter through setAppDeviceInfo.
        mCustomWebView.mPagePresenter.setAppDeviceInfo(url);
    }

    /** 接收页面的加载进度  */
    @Override
    public void onProgressChanged(WebPageContract.IView view, int newProgress) {

    }

    /** 响应Js的警告信息 */
    @Override
    public void onJsAlert(WebPageContract.IView view, String url, String message, JsResult result) {

    }

    /** 响应Js的确认对话框 */
    @Override
    public void onJsConfirm(WebPageContract.IView view, String url, String message, JsResult result) {

    }



    @Override
    public View getVideoLoadingProgressView() {
        // Null means no custom video-loading view is supplied.
        return null;
    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

    }


    //<editor-fold desc="Cookie认证处理">

    /** 加载页面时附带的请求头，默认没有 */
    @Override
    public Map<String, String> getRequestHeaders() {
        // Null means no extra headers; subclasses override this to add some, as
        // SimpleWebPageActivity does.
        return null;
    }


    //</editor-fold>

    //<editor-fold desc="统计分享过程处理">

    /** 接收分享图片的数据，其实是通过的onReceiveShareInfo中的ShareInfo对象的getPic返回的数据 */
    @Override
    public void onReceiveSharePic(String shareImage) {

    }

    //</editor-fold>

    //<editor-fold desc="上传,拍照,选图,选文件,拍照上传,本地实现">

    /** 实现上传,拍照,选图,选文件,拍照上传,本地实现 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 256 answers a pending upload callback; codes other than 256 and 288 are ignored.
        if (requestCode == 256) {
            // With no callback waiting there is nothing to answer, so the result is dropped.
            if (mCustomWebView.uploadFileValueCallback == null &&
                    mCustomWebView.uploadFilePathCallbackAboveL == null) {
                return;
            }
            Uri result = null;
            // A cancelled pick or a missing intent leaves result null.
            if (intent != null && resultCode == android.app.Activity.RESULT_OK) {
                result = intent.getData();
            }
            // The array-form callback takes priority and is handled entirely by the view's
            // onActivityResultAboveL. Otherwise the single-Uri callback gets result and is then
            // cleared, so a later pick cannot answer it twice.
            if (mCustomWebView.uploadFilePathCallbackAboveL != null) {
                mCustomWebView.onActivityResultAboveL(requestCode, resultCode, intent);

            } else if (mCustomWebView.uploadFileValueCallback != null) {
                mCustomWebView.uploadFileValueCallback.onReceiveValue(result);
                mCustomWebView.uploadFileValueCallback = null;
            }
        } else if (requestCode == 288) {
            if (mCustomWebView.uploadFileValueCallback == null &&
                    mCustomWebView.uploadFilePathCallbackAboveL == null) {
                return;
            }
            Uri resultUri = null;
            if (intent != null && resultCode == android.app.Activity.RESULT_OK) {
                Uri result = intent.getData();
                resultUri = result;
            }
            if (mCustomWebView.uploadFilePathCallbackAboveL != null) {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // On RESULT_OK the array has one element, so a null intent gives the array
                    // {null}.
                    mCustomWebView.uploadFilePathCallbackAboveL.onReceiveValue(new Uri[]{resultUri});
                    mCustomWebView.uploadFilePathCallbackAboveL = null;
                } else {
                    // Cancelling sends an empty array here and Uri.EMPTY on the single-Uri path
                    // below. Either way the pending callback gets an answer and is then cleared.
                    mCustomWebView.uploadFilePathCallbackAboveL.onReceiveValue(new Uri[]{});
                    mCustomWebView.uploadFilePathCallbackAboveL = null;
                }
            } else if (mCustomWebView.uploadFileValueCallback != null) {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    mCustomWebView.uploadFileValueCallback.onReceiveValue(resultUri);
                    mCustomWebView.uploadFileValueCallback = null;
                } else {
                    mCustomWebView.uploadFileValueCallback.onReceiveValue(Uri.EMPTY);
                    mCustomWebView.uploadFileValueCallback = null;
                }
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="动态权限申请">

    /** 接收H5权限申请，交给原生调用并回调相应的请求 */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, leaves
        // everything untouched.
        if (grantResults.length > 0) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            List<String> permissionList = Arrays.asList(permissions);

            // The scan stops at the first denial, so permissions after it are neither checked nor
            // logged.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //这一个权限通过了
                    Log.d("PERMISSION", "授权成功: " + permissions[i]);
                } else {
                    //有权限没有通过
                    hasPermissionDismiss = true;
                    Log.e("PERMISSION", "授权失败: " + permissions[i]);
                    break;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                // Location is detected from the requested permission names, not from the request
                // code. A denial in a request without either location permission shows a settings
                // hint. A denial in a request that includes one answers the geolocation prompt
                // with false.
                if (!permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(AndroidBaseLibrary.getContext(),
                            "请进入系统权限设置页面完成授权!",
                            Toast.LENGTH_LONG).show();
                } else {
                    mCustomWebView.callBackGeolocation(false);
                    return;
                }
            } else {
                // With every permission granted, code 16 reopens the file chooser with null
                // arguments and code 32 answers geolocation with true; other codes do nothing.
                if (requestCode == 16) {
                    mCustomWebView.openFileChooser(null, null);
                    return;
                } else if (requestCode == 32) {
                    mCustomWebView.callBackGeolocation(true);
                }
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="页面跳转，刷新以及关闭操作的处理">
    /** Notify the host application to update its visual state of the close button. */
    @Override
    public void onChangeCloseButtonEnabled() {

    }

    /** 刷新页面 */
    @Override
    public void refreshPage(WebPageContract.IView webView, String url) {
        // Reloads the page through the view that raised the request.
        webView.reload();
    }

    /** 当页面关闭或者是主动请求，回调该方法 */
    @Override
    public void onFinish(String redirect) {

    }

    //</editor-fold>

    //<editor-fold desc="通过接口获取分享信息">
    /** 显示分享的PopupWindow */
    @Override
    public void onShowSharePopupWindow() {

    }



    /** 接收分享信息，带有图片时转交给 onReceiveSharePic() */
    @Override
    public void onReceiveShareInfo(ShareInfo shareInfo) {
        // Forwards only when the info is non-null and its picture string is non-empty, so
        // onReceiveSharePic never gets null or "" from here.
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.getPic())) {
            onReceiveSharePic(shareInfo.getPic());
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }
    //</editor-fold>


    /** 实现展示动画加载 */
    @Override
    public void onShowLoading(String content) {

    }

    @Override
    public void onCloseLoading(Uri uri) {

    }

    /** Aler提示点 */
    @Override
    public void onAlertToast(String content, int isShort) {

    }

    /** Alert弹框 */
    @Override
    public void onAlertDialog(String title, String content, String cancelText, String confirmText, String redirect) {

    }

    //<editor-fold desc="ShareSDK分析">

    /** 取消分享 */
    @Override
    public void shareCancel(Platform p) {

    }

    /** 分享失败 */
    @Override
    public void shareFailure(Platform p, Throwable t) {

    }

    /** 分享成功 */
    @Override
    public void shareSuccess(Platform p) {

    }

    /** 分享统计 */
    @Override
    public void shareDot(ShareInfo shareInfo) {

    }
    //</editor-fold>



}
