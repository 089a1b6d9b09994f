/*
 * Static entry point that forwards login and share calls to the LoginUtil and SocialShareHelper
 * singletons. init must run first: it initialises MobSDK and creates both helpers with the
 * Application context. Before init, both static fields are null and every forwarding method fails
 * on them. destroy has an empty body.
 */
package com.aldator.socialkit;

import android.app.Application;

import com.mob.MobSDK;

/**
 * Social toolkit for share and login
 */
public class SocialKitFacade {

    /**
     * Assigned only in init, so they stay null until it runs.
     */
    private static SocialShareHelper shareUtil;
    private static LoginUtil loginUtil;

    public static void init(Application application) {
        // MobSDK is initialised before the helpers are created, and the helpers fetch ShareSDK
        // platforms through it.
        MobSDK.init(application, "", "");

        // Both helpers get the Application, so the context they keep lives as long as the process.
        shareUtil = SocialShareHelper.getInstance(application);
        loginUtil = LoginUtil.getInstance(application);
    }

    public static void destroy(Application application) {
    }

    /////////////////////////////////////////////////////////
    // login
    /////////////////////////////////////////////////////////
    public static void loginQQ(LoginUtil.SocialLoginListener listener) {
        loginUtil.loginQQ(listener);
    }

    public static void loginWeibo(LoginUtil.SocialLoginListener listener) {
        loginUtil.loginWeibo(listener);
    }

    public static void loginWechat(LoginUtil.SocialLoginListener listener) {
        loginUtil.loginWechat(listener);
    }


    /////////////////////////////////////////////////////////
    // share
    /////////////////////////////////////////////////////////
    public static void shareWechatMoments(String image) {
        shareUtil.shareWechatMoments(image);
    }

    public static void shareWeibo(String image) {
        shareUtil.shareWeibo(image);
    }

    public static void shareQQ(String image) {
        shareUtil.shareQQ(image);
    }

    /**
     * Arguments run message, url, image, title, not the title-first order of the QQ and WeChat
     * link methods. They are forwarded in the same order, so callers must match it.
     */
    public static void shareWechatMomentsLink(String msg,String shareUrl,String image,String title) {
        shareUtil.shareWechatMomentsLink(msg, shareUrl, image, title);
    }

    public static void shareQQLink(String shareTitle,String shareUrl,String image,String msg) {
        shareUtil.shareQQLink(shareTitle, shareUrl, image, msg);
    }

    public static void shareWechatLink(String shareTitle,String shareUrl,String image,String msg) {
        shareUtil.shareWechatLink(shareTitle, shareUrl, image, msg);
    }

    /**
     * Forwards title, url, image and text unchanged to the Weibo link share.
     */
    public static void shareWeiboLink(String title,String url,String image,String text) {
        shareUtil.shareWeiboLink(title, url, image, text);
    }

}
