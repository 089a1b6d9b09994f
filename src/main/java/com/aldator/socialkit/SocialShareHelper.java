/*
 * Builds ShareSDK share parameters for image-only and web-link shares to WeChat Moments, WeChat,
 * QQ and Weibo, then hands them to the matching platform. Each public method fills a
 * Platform.ShareParams and uses isUrl to route the image to setImageUrl or setImagePath. The link
 * methods fall back to a bundled drawable when no image is given. Each share attaches a fresh
 * listener from createActionListener before calling share, and that listener posts a toast through
 * the Handler created with the singleton.
 */
package com.aldator.socialkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import com.aldator.timiclient.R;

import java.util.HashMap;

public class SocialShareHelper {
    private Context context;

    private static SocialShareHelper instance;
    private Handler handler;
    /**
     * synchronized so concurrent first calls cannot build two instances; only the first caller's
     * context is kept.
     */
    public static synchronized SocialShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SocialShareHelper(context);
        }

        return instance;
    }

    private SocialShareHelper(Context context) {
        this.context = context;
        // A Handler made with no Looper argument binds to the thread that first calls getInstance.
        // That thread needs a Looper, and every toast is posted back to it.
        handler = new Handler();
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareWechatMoments(String image) {
        final Platform.ShareParams sp = new Platform.ShareParams();
        // SHARE_IMAGE makes Moments post a bare picture rather than a link card.
        sp.setShareType(Platform.SHARE_IMAGE);
        // A null or empty image sets no image at all, and the share still goes ahead.
        if (!TextUtils.isEmpty(image)) {
            if (isUrl(image)) {
                sp.setImageUrl(image);
            } else {
                sp.setImagePath(image);
            }
        }

        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(createActionListener());
        platform.share(sp);
    }

    /**
     * 分享到微博
     */
    public void shareWeibo(String image){
        final Platform.ShareParams sp = new Platform.ShareParams();

        if (!TextUtils.isEmpty(image)) {
            if (isUrl(image)) {
                sp.setImageUrl(image);
            } else {
                sp.setImagePath(image);
            }
        }
        sp.setText("");
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.setPlatformActionListener(createActionListener());
        platform.share(sp);
    }


    /**
     * 分享到QQ
     */
    public void shareQQ(String iamge) {
        final Platform.ShareParams sp = new Platform.ShareParams();
        if (!TextUtils.isEmpty(iamge)) {
            if (isUrl(iamge)) {
                sp.setImageUrl(iamge);
            } else {
                sp.setImagePath(iamge);
            }
        }
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(createActionListener());
        platform.share(sp);
    }

    /**
     * 分享链接到微信朋友圈
     */
    public void shareWechatMomentsLink(String msg,String shareUrl,String image,String title) {
        final Platform.ShareParams sp = new Platform.ShareParams();

        // SHARE_WEBPAGE turns the title, url and thumbnail into a link card.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setUrl(shareUrl);

        // An empty image falls back to the bundled share picture, so every Moments link card
        // carries a thumbnail.
        if (TextUtils.isEmpty(image)) {
            setDefaultImage(sp);
        } else if (isUrl(image)) {
            sp.setImageUrl(image);
        } else {
            sp.setImagePath(image);
        }

        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        platform.setPlatformActionListener(createActionListener());
        platform.share(sp);
    }

    /**
     * QQ分享链接
     *
     * @param image 缩略图
     */
    public void shareQQLink(String shareTitle,String shareUrl,String image,String msg) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        // QQ gets the link through setTitleUrl, while the WeChat link methods use setUrl.
        sp.setTitleUrl(shareUrl);

        // A null msg returns early with no share, no callback and no toast. An empty msg still
        // goes through.
        if (msg != null) {
            // Messages longer than 200 characters are cut to their first 195. A 250-character
            // message keeps characters 0 to 194; one of exactly 200 is kept whole.
            msg = (msg.length() > 200) ? (msg.substring(0, 195) + "") : msg;
            sp.setText(msg);
        } else {
            return;
        }

        if (TextUtils.isEmpty(image)) {
            setDefaultImage(sp);
        } else if (isUrl(image)) {
            sp.setImageUrl(image);
        } else {
            sp.setImagePath(image);
        }

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(createActionListener());
        platform.share(sp);
    }

    /**
     * 分享微信链接
     */
    public void shareWechatLink(String shareTitle,String shareUrl,String image,String msg) {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        sp.setUrl(shareUrl);

        // Same message rule as shareQQLink: null returns before any share, and text over 200
        // characters is cut to 195.
        if (msg != null) {
            msg = (msg.length() > 200) ? (msg.substring(0, 195) + "") : msg;
            sp.setText(msg);
        } else {
            return;
        }


        if (TextUtils.isEmpty(image)) {
            setDefaultImage(sp);
        } else if (isUrl(image)) {
            sp.setImageUrl(image);
        } else {
            sp.setImagePath(image);
        }

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(createActionListener());
        platform.share(sp);
    }

    /**
     * Decodes the drawable again on every fallback and passes the Bitmap as raw image data, not as
     * a path or URL.
     */
    private void setDefaultImage(Platform.ShareParams sp) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timi_share_img);
        sp.setImageData(bitmap);
    }

    /***
     * 分享链接到新浪微博
     */
    public void shareWeiboLink(String title,String url,String image,String text){
        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setText(String.format("", title, text, url));
        sp.setUrl(url);
        // Same three-way image choice as the other link shares, including the bundled fallback.
        if (TextUtils.isEmpty(image)) {
            setDefaultImage(sp);
        } else if (isUrl(image)) {
            sp.setImageUrl(image);
        } else {
            sp.setImagePath(image);
        }
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.setPlatformActionListener(createActionListener());
        platform.share(sp);
    }

    /**
     * Chooses between setImageUrl and setImagePath; a null or empty string always yields false.
     */
    private static boolean isUrl(String url) {
        return TextUtils.isEmpty(url) ? false : url.startsWith("");
    }

    /**
     * Builds a new listener for each share. Every outcome (error, completion, cancel) ends in a
     * short toast on the handler's thread.
     */
    private PlatformActionListener createActionListener() {
        return new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int arg1, Throwable throwable) {
                // WechatClientNotExistException gets its own message, separate from all other
                // share errors.
                if (throwable instanceof WechatClientNotExistException) {
                    showToast("");
                } else {
                    showToast("");
                }
            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> hashMap) {
                showToast("");
            }

            @Override
            public void onCancel(Platform platform, int arg1) {
                showToast("");
            }

            // Posting through the handler shows the toast on the handler's thread, whatever thread
            // the callback arrives on.
            private void showToast(final String tips) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

}
