package com.lanbelio.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.android.PackageUtils;
import com.lanbelio.rxjava.SimpleSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the update server whether a newer version of this app exists and offers it in a dialog.
 * The server is the app's backend: system property "app.server.url", else
 * https://www.ledger-service.example (the address BillApiClient gives).
 */
public class UpdateUtils {

    public static final String TAG = "UpdateUtils";

    /** The check could not be made (network or server error). */
    public static final int CODE_FAIL = 1000;
    /** Another check is still running; this call did nothing. */
    public static final int CODE_CHECKING = 2000;
    /** No newer version exists (also when no version is released). */
    public static final int CODE_NO_UPDATE = 10000;
    /** This version is newer than the newest release (not released yet, i.e. under review). */
    public static final int CODE_UNRELEASED = 10001;
    /** A newer version exists: offered when the caller wants it, whatever the answer (update opens its page). */
    public static final int CODE_UPDATE_OFFERED = 10002;

    private static final String PREFS_NAME = "lanbelio_update";
    private static final String KEY_INSTALLED_VERSION = "installed_version";

    private static IUpdate sService;
    private static boolean sChecking;

    public interface OnCheckUpdate {
        /**
         * A newer version exists.
         *
         * @return true to offer it in the dialog
         */
        boolean onUpdate(String version, String url);

        /**
         * The check ended with one of the CODE_ values.
         */
        void onFinish(int code);
    }

    private static synchronized IUpdate getService() {
        if (sService == null) {
            String server = System.getProperty("app.server.url", "https://www.ledger-service.example");
            sService = new Retrofit.Builder()
                    .baseUrl(server.endsWith("/") ? server : server + "/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(IUpdate.class);
        }
        return sService;
    }

    /**
     * Runs the check; listener.onFinish gets its result on the main thread. The first check of a
     * new version also reports that version as installed.
     */
    public static void checkUpdate(final Activity activity, final OnCheckUpdate listener) {
        synchronized (UpdateUtils.class) {
            if (sChecking) {
                listener.onFinish(CODE_CHECKING);
                return;
            }
            sChecking = true;
        }
        final String pkg = activity.getPackageName();
        final String version = PackageUtils.getVersionName();
        final String channel = AndroidBaseLibrary.getChannel() == null ? "" : AndroidBaseLibrary.getChannel();

        reportInstalled(activity, pkg, version, channel);

        getService().checkUpdate(pkg, version, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingleObserver<Response<ResponseCheckUpdate>>() {
                    @Override
                    public void onFinish(boolean susc, Response<ResponseCheckUpdate> response, Throwable e) {
                        ResponseCheckUpdate body = susc && response.isSuccessful() ? response.body() : null;
                        if (body == null) {
                            finish(listener, CODE_FAIL);
                        } else if (!body.hasUpdate) {
                            finish(listener, body.unreleased ? CODE_UNRELEASED : CODE_NO_UPDATE);
                        } else if (listener.onUpdate(body.version, body.url)) {
                            showUpdateDialog(activity, body, listener);
                        } else {
                            finish(listener, CODE_UPDATE_OFFERED);
                        }
                    }
                });
    }

    private static void showUpdateDialog(final Activity activity, final ResponseCheckUpdate update,
                                         final OnCheckUpdate listener) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (update.version == null ? "" : update.version))
                .setMessage(TextUtils.isEmpty(update.desc) ? "是否更新到新版本？" : update.desc)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(update.url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        finish(listener, CODE_UPDATE_OFFERED);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(listener, CODE_UPDATE_OFFERED);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish(listener, CODE_UPDATE_OFFERED);
                    }
                })
                .show();
    }

    private static void finish(OnCheckUpdate listener, int code) {
        synchronized (UpdateUtils.class) {
            sChecking = false;
        }
        listener.onFinish(code);
    }

    /**
     * Tells the server once per version that it is installed; kept as sent only on success.
     */
    private static void reportInstalled(Context context, String pkg, final String version, String channel) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (version.equals(prefs.getString(KEY_INSTALLED_VERSION, null))) {
            return;
        }
        getService().installed(pkg, version, channel)
                .subscribeOn(Schedulers.io())
                .subscribe(new SimpleSingleObserver<Response<ResponseCheckUpdate>>() {
                    @Override
                    public void onSuc(Response<ResponseCheckUpdate> response) {
                        if (response.isSuccessful()) {
                            prefs.edit().putString(KEY_INSTALLED_VERSION, version).commit();
                        }
                    }
                });
    }
}
