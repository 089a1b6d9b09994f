package com.lanbelio.view.webpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import java.util.Map;

/**
 * The web page's view (CustomWebView) and presenter (WebPagePresenter).
 */
public interface WebPageContract {

    interface IView {
        void loadUrl(String url);

        void loadUrl(String url, Map<String, String> additionalHttpHeaders);

        void reload();

        /** Share data for the page arrived. */
        void onReceiveShareInfo(ShareInfo shareInfo);

        /** The page asks for the share popup. */
        void showPopWindow();

        void onReceiveSharePic(String picUrl);

        /** The page is to be closed; redirect is the link that asked for it. */
        void onFinish(String redirect);

        /** Shows, hides and sets the top-right (share or menu) button. */
        void onChangTopRightButton(String link, String icon, String text, boolean isShow);

        void setMenuRightIcon(Bitmap bitmap);

        String getToken();

        String getWheatKey();

        String getDeviceId();

        String getApiVersion();

        boolean isDebug();

        WebView getWebView();

        IWebPageClient getWebPageClient();

        String getAppName();

        String getAppVersion();

        String getAppMainHost();

        Context getAppContext();
    }

    interface IPresenter {
        /**
         * Handles a link the page navigates to.
         *
         * @return true when the link was handled here and the WebView must not load it
         */
        boolean processUrlAction(String url);

        void processShare(String url);

        void analysisMenuData(String menuData);

        void analysisShareData(String share);

        void analysisBase64Data(String data);

        void analysisDesData();

        void cutOutMenuData(DataInfo data, String url);

        void cutOutMenuData(String url);

        Drawable getRightIcon(String iconUrl);

        void setAppDeviceInfo(String url);

        void loadMenuData();

        void loadShareData();

        void onClose();

        void onReturn();

        void onRightAction();

        void openMiniProgram(String url);

        void onCancel(String callback);

        void onConfirm(String callback);

        void jumpExternalExplorer(Context context, String url);

        void openFileChooserPage(Context context, int[] requestCodes, String action);

        String appendCustomInfoToUA(String currentUA, String appendUA);

        /**
         * @return false when the url is opened elsewhere and this WebView must not load it
         */
        boolean canCurrentWebViewLoad(Context context, String url);

        boolean isAldatorHost(String host);

        String getHost(String url);

        void loadMenuShareData(String url, DataInfo dataInfo);

        /** Menu and share settings read from the url's query. */
        DataInfo getExternalShare(String url);

        void showContent(String data);

        void showImg(String data);
    }
}
