/*
 * Starts sign-in with QQ, Weibo or WeChat through ShareSDK and reports the result through one
 * callback interface. Each login method fetches the platform object, attaches a listener made by
 * createActionListener, then calls authorize. When authorization completes, that listener reads
 * the user id and token from the platform's stored account data. One lazily created instance holds
 * the Context given on the first getInstance call.
 */
package com.aldator.socialkit;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class LoginUtil {

    /**
     * Reports one login attempt. On success it carries the platform's user id and token; on error
     * or cancel it carries false with both values null.
     */
    public interface SocialLoginListener {
        void onFinish(boolean success, String userId, String accessToken);
    }

    private Context context;

    private static LoginUtil instance;
    /**
     * The instance is made only once, so a context passed on any later call is ignored.
     */
    public static LoginUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LoginUtil(context);
        }

        return instance;
    }

    private LoginUtil(Context context) {
        this.context = context;
    }

    public void loginQQ(final SocialLoginListener listener) {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        // The listener is attached before authorize so the outcome of this authorization reaches
        // the caller's callback.
        platform.setPlatformActionListener(createActionListener(platform, listener));
        platform.authorize();
    }

    public void loginWeibo(final SocialLoginListener listener) {
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.setPlatformActionListener(createActionListener(platform, listener));
        platform.authorize();
    }

    public  void loginWechat(final SocialLoginListener listener) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(createActionListener(platform, listener));
        platform.authorize();
    }

    /**
     * Wraps the caller's listener for one platform. onComplete reads id and token from the
     * captured platform, not from the completedPlatform argument. If the listener or the platform
     * is null, nothing is reported.
     */
    private PlatformActionListener createActionListener(final Platform platform, final SocialLoginListener listener) {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform completedPlatform, int i, HashMap<String, Object> hashMap) {
                if (listener != null) {
                    if (platform != null) {
                        String userId = platform.getDb().getUserId();
                        String accessToken = platform.getDb().getToken();
                        listener.onFinish(true, userId, accessToken);
                    }
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Error and cancel send the same false, null, null result, so a caller cannot tell
                // them apart.
                if (listener != null) { listener.onFinish(false, null, null); }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (listener != null) { listener.onFinish(false, null, null); }
            }
        };
    }

}
