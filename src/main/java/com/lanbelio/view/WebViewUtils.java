/*
 * Helpers for web pages and links, sharing no state. finishLoad passes app and device details to a
 * loaded page through a JavaScript onLoad hook. Two checks scan the installed-package list for one
 * exact package name. convertLink rewrites scheme-style links into the app's scheme forms.
 */
package com.lanbelio.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.android.PackageUtils;
import com.lanbelio.trace.Track;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewUtils {
    public static void finishLoad(WebView webView, String url,
                                  String title, String itemid, String orderId, boolean isInner)
    {
        // The hook fires only when the URL contains one of these markers or hosts, or for any URL
        // when isInner is false.
        if(url.contains("web_onload")
                || url.contains("aldator.com")
                || url.contains("guihua.com")
                || url.contains("timitime.com")
                || url.contains("jijindou.com")
                || !isInner)
        {
            // The guarded javascript: expression does nothing on pages without window.lcgc.onLoad;
            // ten arguments go in this fixed order, each as a single-quoted string.
            webView.loadUrl(String.format("javascript:window && window.lcgc && window.lcgc.onLoad && " +
                            "window.lcgc.onLoad(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
                    setWebParam(title), setWebParam(PackageUtils.getAppName()),
                    setWebParam(PackageUtils.getVersionName()), setWebParam(itemid),
                    setWebParam(Track.getRefId()), setWebParam(AndroidBaseLibrary.getContext().getPackageName()),
                    setWebParam(orderId), setWebParam("android"), setWebParam(Build.VERSION.RELEASE),
                    setWebParam(Build.MODEL)));
        }
    }

    /**
     * The value is wrapped as it stands; a null becomes the text null inside quotes.
     */
    private static String setWebParam(String v) {
        return "'" + v + "'";
    }

    /**
     * Returns true on the first exact package-name match and false when the list is null or has no
     * match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager(); // 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0); // 获取所有已安装程序的包信息
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")){
                    return true;
                }
            }
        }

        return false;
    }
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager(); // 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0); // 获取所有已安装程序的包信息
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mobileqq")){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses aldator as the built-in scheme.
     */
    public static String convertLink(String appScheme) {
        return WebViewUtils.convertLink("aldator", appScheme);
    }

    public static String convertLink(String builtInScheme, String appScheme) {

        if (appScheme.startsWith("action")) {
            appScheme = appScheme.replaceFirst("action", builtInScheme);
        } else {
            // check is like xxx://(id)
            Pattern idPattern = Pattern.compile("(\\w+)://(\\d+)");
            Matcher m2 = idPattern.matcher(appScheme);
            if (m2.matches()) {
                // This is id link.
                appScheme = String.format("talicai://%s?id=%s", m2.group(1), m2.group(2));
            } else {
                Pattern p = Pattern.compile("(\\w+)://(.*)");
                Matcher m = p.matcher(appScheme);
                if (m.find()) {
                    String scheme = m.group(1);
                    // Links whose scheme is aldator, wwk, http or https come back unchanged. The
                    // aldator name is written out here and does not follow builtInScheme.
                    if (!"aldator".equals(scheme)
                            && !"wwk".equals(scheme)
                            && !"http".equals(scheme)
                            && !"https".equals(scheme)) {
                        appScheme = String.format("aldator://%s/%s", scheme, m.group(2));
                        appScheme = appScheme.replaceAll("/$","");
                    }
                }
            }
        }

        // Strings with no word characters followed by :// are returned as given.
        return appScheme;
    }
}
