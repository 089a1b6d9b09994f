/*
 * Stand-in for the JVerification (Jiguang) one-tap login SDK, which is not served here.
 * cn.jiguang.verifysdk.api.JVerificationInterface: one-tap login by the phone's own number. It
 * is not available here: checkVerifyEnable says no, and pre-login and login answer a failure code
 * (later, on the main thread), so the app falls back to its own login form.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** The answer to every request: one-tap login is not available. */
    private static final int CODE_NOT_AVAILABLE = -1;
    private static final String MSG_NOT_AVAILABLE = "one-tap login is not available";

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
            }
        });
    }

    /** No login page is ever opened, so its look is not kept. */
    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE, null);
            }
        });
    }

    /** No login page is ever opened, so there is none to close. */
    public static void dismissLoginAuthActivity() {
    }
}
