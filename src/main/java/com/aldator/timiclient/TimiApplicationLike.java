/*
 * Tinker delegate that carries the real application lifecycle. onBaseContextAttached installs
 * MultiDex, then Tinker through Bugly Beta. onCreate fills TimiApplication's static context,
 * instance and channel, and stores a device id once. It then runs the full SDK setup only after
 * privacy has been accepted; otherwise it runs only Umeng's pre-init.
 */
package com.aldator.timiclient;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.lang.ObjectUtils;
import com.aldator.socialkit.SocialKitFacade;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.service.PrivacyService;
import com.aldator.timiclient.utils.AppUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.commonsdk.UMConfigure;

public class TimiApplicationLike extends DefaultApplicationLike {

    public TimiApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        // MultiDex is installed first in base-context attachment so classes in secondary dex files
        // can be loaded by the steps that follow.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.unlockHiddenApiWarning();

        // These statics must be set before initSDK, which reads appContext, mInstance and
        // sChannel.
        TimiApplication.appContext = getApplication();
        TimiApplication.mInstance = (TimiApplication) getApplication();
        // sChannel later feeds the base library, analytics init and the user-agent suffix.
        TimiApplication.sChannel = ObjectUtils.getOpt(com.mcxiaoke.packer.helper.PackerNg.getMarket(TimiApplication.appContext), "");

        AndroidBaseLibrary.setContext(getApplication());

        // A device id is generated only when none is stored, so later launches reuse the saved
        // value.
        if (TextUtils.isEmpty(PrefsManager.getInstance().getDeviceId())) {
            String deviceId = AppUtils.getDeviceId(TimiApplication.appContext);
            PrefsManager.getInstance().setDeviceId(deviceId);
        }

        // Until privacy is accepted, only the analytics pre-init runs, and none of the setup in
        // initSDK starts on this launch.
        boolean isAccept = PrivacyService.getInstance().isPrivacyAccepted();
        if (isAccept) {
            Log.i("FFFF", "");
            TimiApplication.getInstance().initSDK();
        } else {
            UMConfigure.preInit(getApplication(), "", TimiApplication.sChannel);
        }
    }

    public String getNetType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // With no active network this returns "MOBILE" rather than null.
        if (networkInfo != null) {
            return networkInfo.getTypeName();
        }

        return "MOBILE";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Calls the social kit's destroy, whose body is empty, after the base teardown.
        SocialKitFacade.destroy(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }
}
