/*
 * Base fragment-hosting activity that hooks subclasses into shared lifecycle services. It keeps
 * RxBus registration from onCreate to onDestroy and reports resume and pause to the analytics
 * agent. It starts a deep-link session in onStart and registers a close listener in onStop. On
 * stop it may also start a background data sync.
 */
package com.aldator.timiclient.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hwangjr.rxbus.RxBus;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.ActivityStack;
import com.aldator.timiclient.network.DataSyncRepository;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.DeepLinkManager;
import com.aldator.timiclient.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeepLinkManager.getInstance().startSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        DeepLinkManager.getInstance().registerCloseListener();
        // Syncs only when ActivityStack reports no activities and the last sync is over 5 seconds
        // old; e.g. last sync 10,000 ms and now 14,000 ms gives 15,000 < 14,000, false, so nothing
        // runs.
        if (ActivityStack.getInstance().hasNoActivities() && UserSession.getInstance().getLastSyncTime() + 5 * 1000L < System.currentTimeMillis()) {
            // Logged-in users sync with upload, others sync local data only; results go to an
            // empty subscriber and are ignored.
            if (UserSession.getInstance().isLoggedIn())
                DataSyncRepository.getInstance().syncWithUpload()
                        .subscribe(new EmptyResultSubscriber<>());
            else
                DataSyncRepository.getInstance().syncLocalData()
                        .subscribe(new EmptyResultSubscriber<>());
        }
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }
    protected void toast(String mesage){
        ToastUtils.showToast(this,mesage,1000L);
    }
}
