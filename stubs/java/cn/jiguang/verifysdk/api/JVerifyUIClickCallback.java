/*
 * Stand-in for the JVerification (Jiguang) one-tap login SDK, which is not served here.
 * cn.jiguang.verifysdk.api.JVerifyUIClickCallback: a tap on a view the app adds to the SDK's
 * login page.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
