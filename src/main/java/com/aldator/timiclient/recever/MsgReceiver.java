package com.aldator.timiclient.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.model.NewsBean;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.MainActivity;

import org.json.JSONObject;

public class MsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Registration, message-received and notification-received broadcasts are accepted but
        // take no action.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {

        } else  if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())){
            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String message = bundle.getString("cn.jpush.android.ALERT");
            String extrasData = bundle.getString("cn.jpush.android.EXTRA");
            int notificationID = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");
            String path = bundle.getString("cn.jpush.android.HTML_PATH");
            String resFolder = bundle.getString("cn.jpush.android.HTML_RES");
            String msgId = bundle.getString("cn.jpush.android.MSG_ID");
            if (!TextUtils.isEmpty(extrasData)){
                long id = 0L;
                String link = null;
                // optLong and optString return 0 and "" for missing keys; if the JSON cannot be
                // parsed, id stays 0 and link stays null, and both cases skip everything below.
                try {
                    JSONObject extras = new JSONObject(extrasData);
                    id = extras.optLong("id");
                    link = extras.optString("link");
                } catch (Exception e){
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(link)){
                    if (id > 0 && !link.startsWith("timi://")){
                        long userId = UserSession.getInstance().getUserId();
                        NewsBean newsBean = new NewsBean(id,0,null,null, 0,null,userId,false,!TextUtils.equals(link,"notification://list"),true,null);
                        NewsDao.saveNews(TimiApplication.appContext,newsBean);
                    }
                    MainActivity.invoke(context,link);
                }
            }
        }
    }
}
