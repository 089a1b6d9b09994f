/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (the ShareSDK/MobSDK share and social
 * sign-in SDK is not on any registry here). Share and sign-in are not available: share() and
 * authorize() report an error to the listener, later on the main thread as the SDK's callbacks
 * come. For the WeChat platforms the error is WechatClientNotExistException when the WeChat client
 * is not installed, so callers show their "install WeChat" message.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.mob.MobSDK;

public class Platform {
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_WEBPAGE = 2;

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 2;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Social sign-in: not available here. */
    public void authorize() {
        reportError(ACTION_AUTHORIZING, name + " sign-in is not available");
    }

    /** Share: not available here. */
    public void share(ShareParams params) {
        reportError(ACTION_SHARE, name + " share is not available");
    }

    private void reportError(final int action, String message) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        final Throwable error = isWechat() && !isWechatInstalled()
                ? new WechatClientNotExistException()
                : new UnsupportedOperationException(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, action, error);
            }
        });
    }

    private boolean isWechat() {
        return Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name);
    }

    private static boolean isWechatInstalled() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** What to share; not kept, as the share call is not available here. */
    public static class ShareParams {
        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setImageData(Bitmap imageData) {
        }
    }
}
