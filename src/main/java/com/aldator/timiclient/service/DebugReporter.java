package com.aldator.timiclient.service;

import android.content.Context;

import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseConfig;

/**
 * Fetches the server config (ads, popups, debug and card-store switches) for the current user and
 * hands it on: the session keeps it, the card store takes its parameters from it.
 */
public class DebugReporter {

    public static void fetchConfig(Context context) {
        BillApiClient.getInstance().getConfig(UserSession.getInstance().getUserId())
                .subscribe(new EmptyResultSubscriber<ResponseConfig>() {
                    @Override
                    public void onSuccess(ResponseConfig config) {
                        if (config == null) {
                            return;
                        }
                        UserSession.getInstance().setUserConfig(config);
                        TimiApplication.userConfig = config;
                        CardStoreService.getInstance().updateParams(config);
                    }
                });
    }
}
