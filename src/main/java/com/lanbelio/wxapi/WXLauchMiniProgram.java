package com.lanbelio.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens a WeChat mini program through the WeChat SDK.
 */
public class WXLauchMiniProgram {

    /**
     * @param appId       the app's WeChat app id
     * @param userName    the mini program's original id
     * @param path        the page to open, or null for its home page
     * @param miniVersion "0" release (the default), "1" test, "2" preview
     * @return whether WeChat took the request
     */
    public static boolean openWXLauchMiniProgram(String appId, Context context, String userName, String path, String miniVersion) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        if (!TextUtils.isEmpty(miniVersion)) {
            try {
                req.miniprogramType = Integer.parseInt(miniVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return api.sendReq(req);
    }
}
