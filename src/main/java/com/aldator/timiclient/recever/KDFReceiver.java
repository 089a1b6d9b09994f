/*
 * Handles a broadcast whose "data" extra is a JSON command with an "action" field. "share" reads a
 * "param" string and maps it onto KDFShareInfo with fastjson; "login" asks CardStoreService for a
 * login token, but only when a user is already signed in. createShareListener builds the callback
 * that KdfShareListener passes to each share call.
 */
package com.aldator.timiclient.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.alibaba.fastjson.JSON;
import com.aldator.timiclient.domain.KDFShareInfo;
import com.aldator.timiclient.service.CardStoreService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KDFReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String url = intent.getStringExtra("data");
        try {
            // A missing or empty extra is ignored without parsing.
            if (!TextUtils.isEmpty(url)) {
                JSONObject jObj = new JSONObject(url);
                // getString throws JSONException when "action" is absent, and the catch below
                // swallows it, so such broadcasts have no effect.
                String action = jObj.getString("action");
                if ("share".equals(action)) {

                    //分享
                    final String param = jObj.getString("param");
                    Log.i("KDFinfo", "param:" + param);
                    KDFShareInfo shareInfo = JSON.parseObject(param,KDFShareInfo.class);
                } else if ("login".equals(action)) {

                    //登录

                    UserSession userSession = UserSession.getInstance();
                    // With no signed-in user the login action does nothing.
                    if (userSession.isLoggedIn()){
                        //登录
                        CardStoreService.getInstance().fetchLoginToken(context,null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new listener is created per call and keeps the given context for toasts; only onError
     * reacts, and only when the WeChat client is not installed.
     */
    final PlatformActionListener createShareListener(final Context context) {
        return new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                if (throwable instanceof WechatClientNotExistException) {
                    showToast("没有安装微信客户端");
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }

            private void showToast(String text) {
                ToastUtils.showToast(context, text, 0L);
            }

        };
    }

}
