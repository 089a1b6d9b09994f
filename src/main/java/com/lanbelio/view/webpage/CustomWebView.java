/*
 * Builds a WebView with fixed settings, a custom user agent and JavaScript bridges, and routes
 * page, dialog, video and error events to an IWebPageClient while URL, menu and share logic goes
 * to a WebPagePresenter. A Builder collects the configuration, and its constructor copies every
 * value and then runs initParams, which is where the presenter and both WebView clients are
 * created. File uploads share state across several calls: a chooser entry point stores the pending
 * ValueCallback and accept type, checkAndOpenFileChooser and openFileChooser start a gallery,
 * camera or video activity, and the pending callback is answered by onActivityResultAboveL or with
 * null by initCallback. Calls coming from JavaScript are posted back to the view's UI thread
 * before they touch the presenter or the buttons.
 */
package com.lanbelio.view.webpage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanbelio.android.PackageUtils;
import com.lanbelio.android.PermissionUtils;
import com.lanbelio.library.R;
import com.lanbelio.util.FileProviderUtils;
import com.lanbelio.util.ImageUtils;

import java.io.File;
import java.util.Map;
import java.util.Stack;

/**
 * Acts both as the WebView and as the presenter's IView, so the presenter reaches the page,
 * buttons and configuration through this instance.
 */
public class CustomWebView extends WebView implements WebPageContract.IView {

    public static final String TAG = "CustomWebView";

    /**
     * Gallery picks and camera shots both use FILE_CHOOSER_RESULT_CODE, so the host cannot tell
     * them apart by request code; onActivityResultAboveL tells them apart by whether the result
     * Intent carries data.
     */
    protected static final int FILE_CHOOSER_RESULT_CODE = 0x100;//相册文件获取响应Result
    protected static final int RECORD_VIDEO_RESULT_CODE = 0x120;//录像文件获取响应Result
    protected static final int TAKE_PHOTO_RESULT_CODE = 0x110;//拍照文件获取响应Result

    /**
     * Only its size is read: a non-empty stack shows the close button on each page start, and an
     * empty one hides it.
     */
    private final Stack<String> mUrls = new Stack<>();

    protected WebPagePresenter mPagePresenter;
    /**
     * Must be non-null once the Builder constructor runs, because that constructor and every
     * forwarded callback dereference it without a check.
     */
    protected IWebPageClient mWebPageClient;
    /**
     * May be null, because the Builder does not require it; setCloseButtonEnabled checks for null
     * before using it.
     */
    protected View closePageButton;
    /**
     * The Builder rejects an explicit null, but the field stays null if its setter is never
     * called.
     */
    protected TextView topRightButton;

    protected String appName;//应用名称，用于生成ua标识
    protected String appVersion;//应用版本，用于生成ua标识
    protected String appMainHost;//应用主域名

    protected String token;//用户token
    protected String wheatKey;//用户wheat
    protected String deviceId;//设备标识符
    protected String apiversion;//接口版本

    protected boolean isDebug;//是否调试模式
    protected WebCookie cookieCallBack;

    /**
     * Saved with mCallback so that callBackGeolocation can answer a location prompt after the
     * host's permission request has finished.
     */
    private String mOrigin;
    /**
     * Fallback type for openFileChooser when it is called with an empty type.
     */
    private String mAcceptType;//请求选择文件的接受类型
    /**
     * Read by onActivityResultAboveL when a successful result carries no data, which is how a
     * camera shot is recognised.
     */
    private String mTakePhotoPath;//拍照的文件路径

    /**
     * Set on each chooser request, before the permission check, so that a later openFileChooser
     * call still knows whether to go straight to the camera.
     */
    private boolean mOnly;//true 时直接调用拍照
    private Context mContext;
    private String baseUrl;//当前加载的页面地址
    /**
     * Replaced only when a loaded URL yields share data with a non-empty menu_show value, so
     * otherwise it carries over from earlier loads.
     */
    private DataInfo dataInfo;//当前开启页面分享信息

    /**
     * Leaves the presenter, the WebView clients and the configuration unset, because initParams
     * runs only from the Builder constructor.
     */
    public CustomWebView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The fields are copied before initParams because the user agent needs appName and appVersion
     * and the installed clients call mWebPageClient.
     */
    public CustomWebView(Builder builder) {
        this(builder.context);
        this.mWebPageClient = builder.webPageClient;
        this.appName = builder.appName;
        this.appVersion = builder.appVersion;
        this.appMainHost = builder.appMainHost;
        this.token = builder.token;
        this.wheatKey = builder.wheatKey;
        this.deviceId = builder.deviceId;
        this.apiversion = builder.apiversion;
        this.cookieCallBack = builder.cookieCallBack;
        this.isDebug = builder.isDebug;
        this.closePageButton = builder.closePageButton;
        this.topRightButton = builder.topRightButton;
        this.mWebPageClient.setCustomWebView(this);//配置WebView实例
        initParams();
    }

    /**
     * Must run once, after the Builder fields are copied; it creates the presenter that loadUrl
     * and every bridge method depend on.
     */
    private void initParams() {
        mPagePresenter = new WebPagePresenter(this);
        WebSettings settings = getSettings();
        //设置webView自定义UA
        String customInfo = String.format("%s/%s", appName, appVersion);
        if (!TextUtils.isEmpty(customInfo)) {
            settings.setUserAgentString(mPagePresenter.appendCustomInfoToUA(settings.getUserAgentString(), customInfo));
        }
        settings.setDefaultTextEncodingName("UTF-8");
        //添加js调用接口
        this.addJavascriptInterface(this, "jsInvoker");
        this.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        this.addJavascriptInterface(new InJavaScriptLocalImg(), "java_img");

        settings.setJavaScriptEnabled(true);  // 设置WebView支持JavaScript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  // 是JS打开新窗口
        settings.setPluginState(WebSettings.PluginState.ON); // 设置使用支持插件
        // 允许媒体无需用户手势自动播放，并以兼容模式允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //开启存储与缓存
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        // 开启地理定位
        settings.setGeolocationEnabled(true);

        // LOAD_DEFAULT uses cached resources unless they have expired, so the app cache enabled
        // above follows normal HTTP caching.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置 WebViewClient，主要用于处理网页加载以及一些关于生命周期的回调
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The cast holds because this client is installed only on this CustomWebView.
                mWebPageClient.onPageStarted((WebPageContract.IView) webView, s, bitmap);
                // 关闭按钮
                setCloseButtonEnabled(mUrls.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The presenter decides; returning true stops the WebView from loading the URL
                // itself.
                return mPagePresenter.processUrlAction(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mWebPageClient.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                //判断是否加载分享数据,如果符合加载条件则更改分享按钮状态
                mPagePresenter.loadMenuShareData(s, dataInfo);
                mWebPageClient.onPageFinished((WebPageContract.IView) webView, s);
            }
        });

        // 设置 WebChromeClient，主要用于处理 js 脚本、JavaScript 对话框、网站图标、网站标题以及网页加载进度等
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                mWebPageClient.onReceivedTitle((WebPageContract.IView) webView, s);
            }

            // 获取加载进度
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                mWebPageClient.onProgressChanged((WebPageContract.IView) webView, newProgress);
            }

            // 以下三个接口用于处理网页上播放视频
            @Override
            public void onShowCustomView(View view, CustomViewCallback
                    customViewCallback) {
                mWebPageClient.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                mWebPageClient.onHideCustomView();
            }

            @Override
            public View getVideoLoadingProgressView() {
                return mWebPageClient.getVideoLoadingProgressView();
            }

            /**
             * 5.0以下文件请求入口
             *
             * @param uploadMsg 通过该回调的参数把从系统得到的文件地址值赋值给它
             *                  赋值完成后主动触发表单的onchange事件，将所需的该文件转换成文件流post到后台
             */
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                // This two-argument entry point never asks for capture, so image requests always
                // show the gallery/camera choice.
                uploadFileValueCallback = uploadMsg;//文件回调数据处理
                mAcceptType = acceptType;

                checkAndOpenFileChooser(mContext, acceptType, false);
            }

            /**
             * for 3.0--5.0
             */
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFileValueCallback = uploadMsg;
                mAcceptType = acceptType;

                // Only a capture value of exactly "camera" skips the chooser dialog and opens the
                // camera directly.
                checkAndOpenFileChooser(mContext, acceptType, TextUtils.equals("camera", capture));
            }

            /**
             * 5.0及以上文件请求入口，如果返回false，
             * 则需要通过在webView的switch选择，并调用以下函数，
             * 系统内部函数的调用，filePathCallback 不能为空，否则导致闪退
             */
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                //如果返回false，则需要通过在webView的switch选择
                //如果返回true，则需要通过 filePathCallback.onReceiveValue(null)或者其他方式有回调，否则会闪退
                uploadFilePathCallbackAboveL = filePathCallback;
                //文件回调数据处理
                String acceptType = null;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    acceptType = acceptTypes[0];
                }
                mAcceptType = acceptType;

                checkAndOpenFileChooser(mContext, acceptType, fileChooserParams.isCaptureEnabled());
                // Returning true tells WebView that the request is handled here, so it shows no
                // chooser of its own.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true marks the dialog as handled, so the page waits until the JsResult
                // passed to the client is confirmed or cancelled.
                mWebPageClient.onJsAlert((WebPageContract.IView) view, url, message, result);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                mWebPageClient.onJsConfirm((WebPageContract.IView) view, url, message, result);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Log.i(TAG, "获取地理位置权限");
                //赋值
                mCallback = callback;
                mOrigin = origin;
                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                };
                // When the check reports the permissions as granted, access is given at once and
                // not retained; otherwise the prompt stays open for callBackGeolocation.
                if (PermissionUtils.checkPermission(mContext, permissions, 32)) {
                    callback.invoke(origin, true, false);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }
        });
    }

    /**
     * INTERNAL class
     */
    public final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showDescription(final String content) {
            post(new Runnable() {
                @Override
                public void run() {
                    mPagePresenter.showContent(content);
                }
            });
        }
    }

    public final class InJavaScriptLocalImg {

        /**
         * Exposed as "java_img" and posted to the UI thread for the same reason.
         */
        @JavascriptInterface
        public void showImg(final String imageUrl) {
            post(new Runnable() {
                @Override
                public void run() {
                    mPagePresenter.showImg(imageUrl);
                }
            });
        }
    }

    /**
     * 接受菜单分享数据回调
     *
     * @param menuInfo
     */
    @JavascriptInterface
    public void onReceiveMenuInfo(final String menuInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                // JavaScript that passes null arrives as the literal string "null", and that
                // string hides the top-right button instead of parsing menu data.
                if ("null".equals(menuInfo)) {
                    topRightButton.setVisibility(View.GONE);
                } else {
                    mPagePresenter.analysisMenuData(menuInfo);
                }
            }
        });
    }

    @JavascriptInterface
    public void onBase64Data(final String base64Info) {
        post(new Runnable() {
            @Override
            public void run() {
                mPagePresenter.analysisBase64Data(base64Info);
            }
        });
    }

    @JavascriptInterface
    public void onReceiveShareInfo(final String shareInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                mPagePresenter.analysisShareData(shareInfo);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // The presenter can veto a load, and then nothing at all happens, not even the super call.
        if (!mPagePresenter.canCurrentWebViewLoad(mContext, url)) {
            return;
        }
        if (url.startsWith("http")) {//只有加载网络页面的时候才处理数据
            baseUrl = url;
            if (cookieCallBack != null) {
                cookieCallBack.syncCookie();
            }
            // A lookup with no share data or an empty menu_show keeps the previous dataInfo.
            DataInfo dataInfo = mPagePresenter.getExternalShare(url);
            if (dataInfo != null && !TextUtils.isEmpty(dataInfo.getMenu_show())) {
                this.dataInfo = dataInfo;
            }
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> map) {
        // Same rules as the one-argument loadUrl, with the extra headers passed through.
        if (!mPagePresenter.canCurrentWebViewLoad(mContext, url)) {
            return;
        }
        if (url.startsWith("http")) {//只有加载网络页面的时候才处理数据
            baseUrl = url;
            if (cookieCallBack != null) {
                cookieCallBack.syncCookie();
            }
            DataInfo dataInfo = mPagePresenter.getExternalShare(url);
            if (dataInfo != null && !TextUtils.isEmpty(dataInfo.getMenu_show())) {
                this.dataInfo = dataInfo;
            }
        }
        super.loadUrl(url, map);
    }

    /**
     * 接受分享回调数据，交给页面客户端处理分享
     *
     * @param shareInfo
     */
    @Override
    public void onReceiveShareInfo(final ShareInfo shareInfo) {
        // Posted so that the client always runs on the UI thread, whatever thread the presenter
        // calls from.
        post(new Runnable() {
            @Override
            public void run() {
                mWebPageClient.onReceiveShareInfo(shareInfo);
            }
        });
    }

    /**
     * H5页面显示分享框
     */
    @Override
    public void showPopWindow() {
        // Unlike onReceiveShareInfo this call is not posted, so it runs on the caller's thread.
        mWebPageClient.onShowSharePopupWindow();
    }

    /**
     * 接受H5返回或需要原生分享的图片
     *
     * @param picUrl
     */
    @Override
    public void onReceiveSharePic(String picUrl) {
        mWebPageClient.onReceiveSharePic(picUrl);
    }

    @Override
    public void onFinish(String returnMap) {
        mWebPageClient.onFinish(returnMap);
        closePage();
    }

    //--------------------文件选择exp---------------------------------------------------

    //上传文件通用接收响应值
    protected ValueCallback<Uri> uploadFileValueCallback;//5.0以下使用
    protected ValueCallback<Uri[]> uploadFilePathCallbackAboveL;//5.0及以上使用

    /**
     * @param context  上下文引用
     * @param type     接受类型 image/* video/*
     * @param capture  true：调用拍照，false：调用文件选择框
     */
    private void checkAndOpenFileChooser(Context context, String type, boolean capture) {
        // mOnly is stored before the permission check so that it survives until the file chooser
        // is opened.
        mOnly = capture;
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // Camera, write and read storage are all checked together; if they are not all granted,
        // the pending callback is answered with null and the upload ends empty.
        if (PermissionUtils.checkPermission(context, permissions)) {
            openFileChooser(context, type);
        } else {
            initCallback();
        }
    }

    /**
     * 打开文件选择框
     * 包含接受文件类型
     * 和Fragment回调函数
     * 上传文件声明封装类
     *
     * @param type 文件选择类型
     */
    protected void openFileChooser(Context context, String type) {
        // Null or empty arguments fall back to the view's own context and the stored accept type.
        context = context == null ? mContext : context;
        type = TextUtils.isEmpty(type) ? mAcceptType : type;
        Intent intent = new Intent();
        // An empty type or any type containing "image" takes this branch, for example "image/png"
        // or ""; "video/mp4" records video; something like "application/pdf" falls through to
        // initCallback.
        if (TextUtils.isEmpty(type) || type.contains("image")) {
            if (mOnly) {
                // The photo path is kept because the camera result Intent may carry no data, and
                // onActivityResultAboveL then builds the Uri from this path.
                mTakePhotoPath = ImageUtils.takePhoto((Activity) context, FILE_CHOOSER_RESULT_CODE);
            } else {
                showChooserView(context, intent);
            }
            return;
        } else if (!TextUtils.isEmpty(type) && type.contains("video")) {
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.6);
            // EXTRA_DURATION_LIMIT is measured in seconds, so recording stops at 10 seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "file chooser"), RECORD_VIDEO_RESULT_CODE);
            return;
        }
        // Any type that is neither image nor video cancels the upload with null.
        initCallback();
    }

    /**
     * 文件选择弹窗
     */
    private void showChooserView(final Context context, final Intent intent) {
        // A one-element array lets the anonymous listeners share a mutable choice; -1 means no
        // item was tapped.
        final int[] currWhich = {-1};
        // The pre-checked item 0 does not fire the click listener, so currWhich stays -1 until the
        // user actually taps a row.
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(
                        new String[]{
                                "从相册选择",
                                "相机拍照",
                        }, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currWhich[0] = which;
                                if (which == 0) {
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("*/*");
                                    ((Activity) context).startActivityForResult(Intent.createChooser(intent, "file chooser"), FILE_CHOOSER_RESULT_CODE);
                                }
                                if (which == 1) {
                                    mTakePhotoPath = ImageUtils.takePhoto((Activity) context, FILE_CHOOSER_RESULT_CODE);
                                }
                                // Dismissing here also fires the dismiss listener, but currWhich
                                // is already set, so the pending callback waits for the activity
                                // result.
                                dialog.dismiss();
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Reached only when the dialog closes without a tap, for example through
                        // back or an outside touch, and the pending callback is then released with
                        // null.
                        if (currWhich[0] == -1) {//点击空白处，释放uri
                            initCallback();
                        }
                    }
                }).create().show();
    }

    private GeolocationPermissions.Callback mCallback;

    /**
     * Does nothing if no prompt has arrived yet. The callback is not cleared, so calling this
     * again answers the same origin again without retaining the choice.
     */
    public void callBackGeolocation(boolean isOk) {
        if (mCallback != null) {
            mCallback.invoke(mOrigin, isOk, false);
        }
    }

    /**
     * 5.0及以上文件选择结果处理
     *
     * @param requestCode 请求时码
     * @param resultCode  结果码
     * @param data        通道
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Stays null unless the result is RESULT_OK, and a null array tells the page that the
        // selection was cancelled.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // A successful result without a data string or clip data is treated as a camera shot
            // and turned into a Uri from mTakePhotoPath through FileProviderUtils.
            if (data == null || (data.getDataString() == null && data.getClipData() == null)) {//返回的数据有两种形式
                results = new Uri[]{FileProviderUtils.fromFile(mContext, new File(mTakePhotoPath))};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Clip data holds multiple selections, one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string overrides clip data, so a result carrying both yields a single
                // Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Only the Lollipop-and-later callback is answered here; a pending pre-5.0
        // uploadFileValueCallback is left untouched by this method.
        uploadFilePathCallbackAboveL.onReceiveValue(results);
        uploadFilePathCallbackAboveL = null;
    }

    /**
     * Answers each pending callback with null and clears it, so no callback is answered twice and
     * WebView can accept the next chooser request.
     */
    private void initCallback() {
        //清空返回数据
        if (uploadFileValueCallback != null) {
            uploadFileValueCallback.onReceiveValue(null);
            uploadFileValueCallback = null;
        }
        if (uploadFilePathCallbackAboveL != null) {//5.0及以上
            uploadFilePathCallbackAboveL.onReceiveValue(null);
            uploadFilePathCallbackAboveL = null;
        }
    }

    //--------------------文件选择exp end-----------------------------------------------

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * These getters hand the Builder-supplied values to the presenter through the IView contract.
     */
    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getWheatKey() {
        return wheatKey;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getApiVersion() {
        return apiversion;
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public WebView getWebView() {
        // Returns this view itself, since it is both the IView and the WebView.
        return this;
    }

    @Override
    public IWebPageClient getWebPageClient() {
        return mWebPageClient;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getAppMainHost() {
        return appMainHost;
    }

    @Override
    public Context getAppContext() {
        return mContext;
    }

    /**
     * 确定或取消后的回调
     *
     * @param jsCallbackName 预留参数
     */
    public void onCancel(String jsCallbackName) {
        mPagePresenter.onCancel(jsCallbackName);
    }

    /**
     * 确定或取消后的回调
     *
     * @param jsCallbackName 预留参数
     */
    public void onConfirm(String jsCallbackName) {
        mPagePresenter.onConfirm(jsCallbackName);
    }

    /**
     * 分享按钮的回调
     *
     * @param v 点击视图
     */
    public void onTopRightButtonClick(View v) {
        // The link tag is written by changeButtonState; without it the click falls through to the
        // share path below.
        Object stringTag = v.getTag(R.id.link);
        if (stringTag != null) {
            String string = (String) stringTag;
            if (!TextUtils.isEmpty(string)) {
                Uri uri = Uri.parse(string);
                if (uri.getHost() != null && !uri.getHost().equalsIgnoreCase("share")) {
                    if (string.equals("wwk://menu_action")) {//右侧专属动作
                        mPagePresenter.onRightAction();
                        return;
                    } else if (string.startsWith("wwk://miniprogram")) {
                        mPagePresenter.openMiniProgram(string);
                        return;
                    } else if (string.startsWith("wwk://web_onload")) {
                        mPagePresenter.setAppDeviceInfo(string);
                        return;
                    } else if (string.startsWith("http")) {
                        loadUrl(string);
                        return;
                    } else {
                        // Any other link that has a host is left to the client as a native route.
                        mWebPageClient.loadNativeLink(string);
                        return;
                    }
                }
            }
        }
        // Menu data captured at load time takes priority, trimmed against the current URL;
        // otherwise the presenter loads share data from the page. The popup is shown in both
        // cases.
        if (dataInfo != null && !TextUtils.isEmpty(dataInfo.getMenu_show())) {
            mPagePresenter.cutOutMenuData(dataInfo, getWebView().getUrl());
        } else {
            mPagePresenter.loadShareData();
        }
        mWebPageClient.onShowSharePopupWindow();
    }

    /**
     * 更新右上角按钮(分享按钮等)
     *
     * @param link   分享连接
     * @param icon   分享图标
     * @param text   分享文字
     * @param isShow 是否显示分享按钮
     */
    @Override
    public void onChangTopRightButton(final String link, final String icon, final String text, final boolean isShow) {
        // Posted because this can be reached from the JavaScript bridge thread while the button
        // must be changed on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                changeButtonState(link, icon, text, isShow);
            }
        });
    }

    @Override
    public void setMenuRightIcon(Bitmap bc) {
        // A null bitmap is ignored. The width of 110 is set in pixels, and the text is removed so
        // that only the icon shows.
        if (bc != null) {
            topRightButton.setText(null);
            topRightButton.getLayoutParams().width = 110;
            topRightButton.setBackground(new BitmapDrawable(bc));
        }
    }

    private void changeButtonState(String link, String icon, String text, boolean isShow) {
        if (topRightButton != null) {
            if (isShow) {
                topRightButton.setVisibility(View.VISIBLE);
            } else {
                topRightButton.setVisibility(View.INVISIBLE);//隐藏按钮但不影响原始布局
            }
            if (isShow) {
                link = TextUtils.isEmpty(link) ? "wwk://share" : link;
                topRightButton.setTag(R.id.link, link);
                if (!TextUtils.isEmpty(icon)) {
                    // An http icon is handed to the presenter to fetch; any other non-empty icon
                    // value shows the built-in share_icon drawable.
                    if (icon.startsWith("http")) {
                        mPagePresenter.getRightIcon(icon);
                    } else {
                        topRightButton.setText(null);
                        topRightButton.setBackgroundResource(R.drawable.share_icon);
                    }
                } else {
                    // With no icon, the button shows text, falling back to "分享" and dropping any
                    // earlier background icon.
                    text = TextUtils.isEmpty(text) ? "分享" : text;
                    topRightButton.setText(text);
                    topRightButton.setBackground(null);
                }
            }
        }
    }

    /**
     * 设置Webview关闭按钮的可见性
     *
     * @param visibility 可见性
     */
    private void setCloseButtonEnabled(int visibility) {
        // Skipped when the button is null or already in the requested state.
        if (closePageButton != null && closePageButton.getVisibility() != visibility) {
            closePageButton.setVisibility(visibility);
        }
    }

    /**
     * 处理返回键动作：非 "true" 时返回上一页或关闭页面
     *
     * @param isEnabled
     */
    @JavascriptInterface
    public void onBackInfo(final String isEnabled) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "true" leaves the back action to the page; any other
                // value, including null, goes back in history or finishes the page.
                if (!"true".equals(isEnabled)) {
                    if (canGoBack()) {
                        goBack();
                    } else {
                        onFinish(null);
                    }
                }
            }
        });
    }

    public void onPageBack() {
        // Leaves the back decision to the presenter, unlike onBackInfo, which navigates directly.
        mPagePresenter.onReturn();
    }

    public void onPageClose() {
        this.onFinish(null);
    }

    /**
     * 关闭当前页面
     */
    private void closePage() {
        // With a non-Activity context, no page is closed.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void destroy() {
        // Cookies are cleared only when a cookie callback was supplied.
        super.destroy();
        if (cookieCallBack != null) {
            cookieCallBack.cleanCookie();
        }
    }

    /**
     * Required values and defaults: the constructor fills the app name, version and main host,
     * webPageClient must be set before build, and fields whose setters are never called stay null.
     */
    public static final class Builder {

        protected String appName;//应用名称，用于生成ua标识
        protected String appVersion;//应用版本，用于生成ua标识
        protected String appMainHost;//应用主域名

        protected String token;//用户token
        protected String wheatKey;//用户wheat
        protected String deviceId;//设备标识符
        protected String apiversion;//接口版本
        protected boolean isDebug;//是否调试模式
        protected View closePageButton;
        protected TextView topRightButton;
        protected IWebPageClient webPageClient;
        protected Context context;
        protected WebCookie cookieCallBack;


        public Builder(Context context) {
            this.context = context;
            this.appName = PackageUtils.getAppName();
            this.appVersion = PackageUtils.getVersionName();
            this.appMainHost = "www.mainsite.example";
        }

        /**
         * Accepts only a SimpleWebPageClient and rejects null, because the CustomWebView
         * constructor calls setCustomWebView on it.
         */
        public Builder webPageClient(SimpleWebPageClient webPageClient) {
            if (webPageClient == null) throw new NullPointerException("webPageClient == null");
            this.webPageClient = webPageClient;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder wheatKey(String wheatKey) {
            this.wheatKey = wheatKey;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appMainHost(String appMainHost) {
            // Null is rejected only when the setter is called; if it is never called, the
            // constructor default stays in place.
            if (appMainHost == null) throw new NullPointerException("appMainHost == null");
            this.appMainHost = appMainHost;
            return this;
        }

        public Builder token(String token) {
            // If token is never set, getToken returns null.
            if (token == null) throw new NullPointerException("token == null");
            this.token = token;
            return this;
        }

        public Builder deviceId(String deviceId) {
            if (deviceId == null) throw new NullPointerException("deviceId == null");
            this.deviceId = deviceId;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder apiversion(String apiversion) {
            if (apiversion == null) throw new NullPointerException("apiversion == null");
            this.apiversion = apiversion;
            return this;
        }

        public Builder closePageButton(View closePageButton) {
            this.closePageButton = closePageButton;
            return this;
        }

        public Builder topRightButton(TextView topRightButton) {
            if (topRightButton == null) throw new NullPointerException("topRightButton == null");
            this.topRightButton = topRightButton;
            return this;
        }

        public CustomWebView build() {
            // Each call creates a new view that runs the full initParams setup.
            return new CustomWebView(this);
        }

        public Builder addCookieCallBack(WebCookie cookieCallBack) {
            // Optional; when it is set, it syncs cookies on http loads and cleans them on destroy.
            this.cookieCallBack = cookieCallBack;
            return this;
        }
    }
}
