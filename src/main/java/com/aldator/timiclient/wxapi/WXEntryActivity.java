/*
 * Receives WeChat's callback intents and hands each to the app's shared IWXAPI. An authorisation
 * response becomes a WxAuthEvent, posted on EventBus and on RxBus under "ThirdAuthEvent". The
 * activity closes after every request or response, and at once when the API is missing or does not
 * handle the intent.
 */
package com.aldator.timiclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hwangjr.rxbus.RxBus;
import com.aldator.timiclient.TimiApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * WeChat calls back here after an authorisation request; the result goes out as a WxAuthEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled when an existing instance
        // is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (TimiApplication.mWxApi == null || !TimiApplication.mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are dropped without posting an event.
        if (resp instanceof SendAuth.Resp) {
            WxAuthEvent event = new WxAuthEvent(resp.errCode == BaseResp.ErrCode.ERR_OK, ((SendAuth.Resp) resp).code);
            EventBus.getDefault().post(event);
            RxBus.get().post("ThirdAuthEvent", event);
        }
        finish();
    }
}
