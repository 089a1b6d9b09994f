/*
 * Shared helpers for HTTP requests and device reporting. get wraps a blocking OkHttp call in an
 * RxJava Single that runs on the io scheduler. getXDeviceInfo builds one header string from
 * channel, app, phone, network and install details, and turns any null part into an empty string.
 */
package com.lanbelio.network;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.android.DeviceInfo;
import com.lanbelio.android.PackageUtils;
import com.lanbelio.trace.Track;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkUtils {

    public static final String TAG = "NetworkUtils";

    /**
     * Created on first use by client() and then reused by every request; the synchronized getter
     * means only one instance is ever made.
     */
    private static OkHttpClient sClient;

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    /**
     * Downloads url on the io scheduler. A non-2xx answer or a bad url ends in onError.
     */
    public static Single<byte[]> get(final String url) {
        // fromCallable waits until someone subscribes, and each new subscription sends a fresh
        // request.
        return Single.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                Request request = new Request.Builder().url(url).build();
                // An unusable url makes Request.Builder throw, and a failed connection makes
                // execute throw; either way the Single ends in onError.
                Response response = client().newCall(request).execute();
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    return body.bytes();
                } finally {
                    // Closing the response in finally frees the connection even when an error is
                    // thrown above; bytes() has already read the whole body into memory.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The X-Device-Info value: fields joined by '|' in the order
     * channel|Android|app version|phone type-IMEI|manufacturer-model|OS version|network type|
     * Android id|deviceId|IMEI|reference id. Unknown fields are empty.
     */
    public static String getXDeviceInfo(String deviceId) {
        // Read once and used in two fields. With a null channel the string starts with an empty
        // first field, as "|Android|".
        String imei = opt(DeviceInfo.getImei());
        return opt(AndroidBaseLibrary.getChannel())
                + "|" + "Android"
                + "|" + opt(PackageUtils.getVersionName())
                + "|" + getPhoneType() + "-" + imei
                + "|" + Build.MANUFACTURER + "-" + Build.MODEL
                + "|" + Build.VERSION.RELEASE
                + "|" + opt(DeviceInfo.getNetworkTypeStr())
                + "|" + opt(DeviceInfo.getAndroidId())
                + "|" + opt(deviceId)
                + "|" + imei
                + "|" + Track.getRefId();
    }

    private static String getPhoneType() {
        TelephonyManager tm = (TelephonyManager) AndroidBaseLibrary.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // With no TelephonyManager, or any phone type other than GSM, CDMA or SIP, the result is
        // "NONE".
        int type = tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "NONE";
        }
    }

    private static String opt(String value) {
        return value == null ? "" : value;
    }
}
