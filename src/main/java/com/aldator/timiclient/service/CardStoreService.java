/*
 * Holds four display parameters as strings with built-in defaults, lets a server ResponseConfig
 * overwrite them, and logs them. open reports an analytics event. When the user is logged in, it
 * first requests the user info through BillApiClient, and a successful reply leads to
 * logLoginParams, which only logs the parameters. prepare and close have empty bodies.
 */
package com.aldator.timiclient.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseConfig;
import com.aldator.timiclient.network.model.ResponseUser;
import com.aldator.timiclient.utils.ToastUtils;

public class CardStoreService {
    /**
     * These defaults remain until updateParams sees a non-empty value for the matching field.
     */
    String bonusRate = "30";
    String showType = "A";
    String isShare = "false";
    String shareRate = "0";

    /**
     * Empty or null config fields leave the current value untouched. isShare is stored as "true"
     * only for a config value of "1"; any other non-empty value gives "false".
     */
    public void updateParams(ResponseConfig config) {
        if(!TextUtils.isEmpty(config.bonusRate)){
            bonusRate = config.bonusRate;
        }
        if(!TextUtils.isEmpty(config.showType)){
            showType = config.showType;
        }
        if(!TextUtils.isEmpty(config.isShare)){
            isShare = "1".equals(config.isShare) ? "true" : "false";
        }
        if(!TextUtils.isEmpty(config.shareRate)){
            shareRate = config.shareRate;
        }
        Log.i("kdfParamInit","bonusRate:"+bonusRate+"--shareRate:"+shareRate+"--showType:"+showType+"--isShare:"+isShare);
    }

    public void prepare(Context context){
    }
    /**
     * Only logs; the token and listener are not used.
     */
    public void logLoginParams(Context context,String token,LoginListener listener){
        Log.i("kdfParamLogin","bonusRate:"+bonusRate+"--shareRate:"+shareRate+"--showType:"+showType+"--isShare:"+isShare);
    }

    public void open(final Context context, final String referid){
        if(UserSession.getInstance().isLoggedIn()){
            // The listener passed here does nothing, so the fetch leads only to the log line.
            fetchLoginToken(context, new LoginListener() {
                @Override
                public void onLoginSuccess(Context context) {
                }
            });
        }
        // The event is reported whether or not the user is logged in, and before the async fetch
        // returns.
        AnalyticsReporter.reportOpenKdfHome(context,referid);
    }

    public void close(final Context context, final String referId){
    }


    public void fetchLoginToken(final Context context, final LoginListener listener){
        BillApiClient.getInstance().getUserInfo(UserSession.getInstance().getUserId())
                .subscribe(new EmptyResultSubscriber<ResponseUser>(){
                    @Override
                    public void onSuccess(ResponseUser responseUser) {
                        super.onSuccess(responseUser);
                        logLoginParams(context, responseUser.kdfLoginToken,listener);
                    }
                    @Override
                    public void onErrorMessage(String message) {
                        // A toast with the generic network-error text appears only when the
                        // message differs from that text; the base handler runs either way.
                        if (!message.equals("网络错误")){
                            ToastUtils.showToast(context,"网络错误",1000L);
                        }
                        super.onErrorMessage(message);
                    }
                });
    }

    public interface LoginListener{
        void onLoginSuccess(Context context);
    }


    private static CardStoreService instance;
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static CardStoreService getInstance(){
        if (null==instance){
            instance=new CardStoreService();
        }
        return instance;
    }

}
