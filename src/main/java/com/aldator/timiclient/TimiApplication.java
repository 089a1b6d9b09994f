/*
 * Application class started through Tinker. It hands its lifecycle to TimiApplicationLike and
 * keeps process-wide state in static fields for the rest of the app. TimiApplicationLike.onCreate
 * sets appContext, mInstance and sChannel, then calls initSDK only once privacy is accepted.
 * initSDK registers WeChat in every process. In the main process only, it also sets up the base
 * library, social kit, database helper, user data, sync and analytics, and it starts background
 * services 1.5 seconds later. The class also serves as the subject for network-type observers and
 * notifies them only when the type changes.
 */
package com.aldator.timiclient;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import butterknife.ButterKnife;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.taltetro.ad.sdk.CshSDK;
import com.taltetro.ad.sdk.util.CshLogger;
import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.android.DeviceInfo;
import com.lanbelio.feedback.NetConnectionObserver;
import com.lanbelio.feedback.NetConnectionSubject;
import com.aldator.socialkit.SocialKitFacade;
import com.aldator.timiclient.accountingNotification.AccountingNotificationService;
import com.aldator.timiclient.budget.PrevBillService;
import com.aldator.timiclient.db.BillsBookDbHelper;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.network.model.ResponseConfig;
import com.aldator.timiclient.recever.AlarmBReceiver;
import com.aldator.timiclient.recever.KDFReceiver;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.SyncService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.AppForegroundHelper;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.DeepLinkManager;
import com.aldator.timiclient.utils.LogUtils;
import com.tencent.bugly.Bugly;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimiApplication extends TinkerApplication implements NetConnectionSubject {
    public static Handler handler = new Handler();
    public static TimiApplication mInstance;

    public static KDFReceiver mKDFReceiver;

    /**
     * Starts at -1 until initBaseLibrary records the real type, so a first notify carrying any
     * other value counts as a change.
     */
    private int currentNetType = -1;
    private List<NetConnectionObserver> observers = new ArrayList<>();

    public static BillsBookDbHelper helper;

    public static String sChannel;
    public static Context appContext;

    public static long serverTime;
    /**
     * Local time minus server time; getServerTimeStamp subtracts it to estimate server time.
     */
    public static long serverTimeDelta;

    public static ResponseConfig userConfig;
    public static String uaAppend;

    public static boolean isBlockSplash;

    public static IWXAPI mWxApi;

    public static TimiApplication getInstance() {
        return mInstance;
    }

    public void setCurrentNetType(int currentNetType) {
        this.currentNetType = currentNetType;
    }

    /**
     * Reads versionName through appContext, so appContext must already be set. A lookup failure is
     * logged and the empty default is returned.
     */
    public static String getAppVersionName() {
        String name = "";

        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            name = info.versionName;
            if (name == null || name.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }

        return name;
    }

    /**
     * Tinker creates TimiApplicationLike from the class name given here as a string, so renaming
     * that class means updating this string.
     */
    public TimiApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL,
                "com.aldator.timiclient.TimiApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    @Override
    public void addNetObserver(NetConnectionObserver observer) {
        // Duplicates are ignored, so each observer is notified once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeNetObserver(NetConnectionObserver observer) {
        if (observers != null && observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    @Override
    public void notifyNetObserver(int netType) {
        // An unchanged type does nothing. With the current type 1, a call with 1 is dropped. A
        // call with 2 stores 2 and passes 2 to every observer. The stored type is updated even
        // when no observers are registered.
        if (currentNetType != netType) {
            currentNetType = netType;
            if (observers == null || observers.size() <= 0) {
                return;
            }
            for (NetConnectionObserver observer : observers) {
                observer.updateNetStatus(netType);
            }
        }
    }

    public static long getServerTimeStamp() {
        // Example: local time 1,000,500 and delta 500 give 1,000,000.
        return (new Date()).getTime() - serverTimeDelta;
    }

    public void initSDK() {
        // WeChat registration runs before the process check, so it happens in every process of the
        // app.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("");
        mWxApi = api;

        String name = getCurProcessName();
        // getCurProcessName returns null when no match is found, and equals(null) is false, so
        // that case skips all remaining setup, as any secondary process does.
        if (this.getPackageName().equals(name)) {
            initBaseLibrary(sChannel);
            SocialKitFacade.init(this);
            helper = BillsBookDbHelper.getInstance(appContext);
            AppConfig.displayScale = appContext.getResources().getDisplayMetrics().density;
            uaAppend = getHttpUAAppend();
            initUserDB();
            SyncService.getInstance().startSync();
            DeepLinkManager.getInstance().init(appContext);
            // The Handler binds to the calling thread; initService runs on it 1.5 seconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initService();
                }
            }, 1500);
            initUmeng();
            AppForegroundHelper.registerForegroundListener(this);

            cn.campusapp.router.a_2.a(appContext);

            initKDF();
            initAGSDK();
            initJVerification();
        }
    }

    private void initJVerification() {
        JVerificationInterface.init(this);
        JVerificationInterface.setDebugMode(false);
    }

    private void initUmeng() {
        MobclickAgent.setDebugMode(false);

        UMConfigure.init(this, "", sChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    private void initBaseLibrary(String channel) {
        AndroidBaseLibrary.initialize(appContext, false, channel);
        CustServiceHelper.getInstance().init(this);

        // getInstance() relies on mInstance, which TimiApplicationLike.onCreate sets before
        // initSDK runs.
        getInstance().setCurrentNetType(DeviceInfo.getNetworkType());
    }

    private void initService() {
        // Any exception from starting services or scheduling the alarm is swallowed, so startup
        // continues with the alarm possibly left unscheduled.
        try {
            ButterKnife.setDebug(false);
            PrevBillService.startService(appContext);
            AccountingNotificationService.startService(appContext);
            // settlement-day alert: once a day from tomorrow noon; the same PendingIntent replaces the earlier alarm
            PendingIntent alarm = PendingIntent.getBroadcast(appContext, 0, new Intent(appContext, AlarmBReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // ONE_DAY * 3 / 2 is 36 hours when ONE_DAY is one day in milliseconds (86,400,000
            // becomes 129,600,000). Added to the start of today, that reaches 12:00 tomorrow.
            // Multiplying before dividing keeps the value exact. The inexact alarm lets the system
            // shift each firing.
            long noon = DateUtils.startOfDay(Calendar.getInstance(), System.currentTimeMillis()) + DateUtils.ONE_DAY * 3 / 2;
            ((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    noon, AlarmManager.INTERVAL_DAY, alarm);
        } catch (Exception e) {
            // ignore
        }
    }

    private void initAGSDK() {
        try {
            CshSDK.init(appContext, "");
            CshLogger.DEBUG = false;
        } catch (Exception ex) {
        }
    }

    private void initKDF() {
    }

    private void initBugly() {
        Bugly.init(this, "", false);
    }

    /**
     * Prepares sync and seeds categories on every call. A default book is ensured only when no
     * user is logged in.
     */
    public static void initUserDB() {
        SyncService.getInstance().prepare();
        BillManager.getInstance().initCategories();

        if (!UserSession.getInstance().isLoggedIn()) {
            BookService.getInstance().ensureDefaultBook();
        }
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; returns
     * null when none matches.
     */
    String getCurProcessName() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    /**
     * Builds a user-agent suffix of the form
     * Timi/<version>(<channel>;<maker>-<model>;Android-<release>). A null channel is appended as
     * the text "null".
     */
    private String getHttpUAAppend() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Timi/").append(getAppVersionName()).append("(");
        buffer.append(sChannel).append(";");
        buffer.append(Build.MANUFACTURER).append("-").append(Build.MODEL).append(";");
        buffer.append(getAppPlatform()).append("-").append(Build.VERSION.RELEASE);
        buffer.append(")");
        return buffer.toString().replaceAll("", "#");
    }

    /**
     * Protected so a subclass can report a different platform label in the user agent.
     */
    protected String getAppPlatform() {
        return "Android";
    }

}
