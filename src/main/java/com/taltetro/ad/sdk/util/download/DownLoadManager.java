/*
 * Runs as a single instance with two maps: one holds the download id the system gave each URL, the
 * other holds the ad item for each id still in progress. download enqueues the request, records it
 * in both maps, registers one completion receiver and reports the start. On the completion
 * broadcast, the receiver matches the id and checks the file. It then reports success and install
 * start and opens the installer. isApkDownloaded and install both rely on the URL-to-id map, which
 * is kept in memory.
 */
package com.taltetro.ad.sdk.util.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the app of a download-type ad through the system download manager into the app's
 * external download folder, one file per URL, and installs it once it is there.
 */
public class DownLoadManager {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Set by init from any context and always stored as the application context, so the singleton
     * holds no activity.
     */
    private Context appContext;
    /**
     * Holds downloads still waiting for their completion broadcast, keyed by system download id,
     * and the receiver removes each entry it handles.
     */
    private final Map<Long, AdItem> running = new HashMap<>();
    /**
     * Maps each URL to its latest download id, so downloading the same URL again replaces the
     * earlier id.
     */
    private final Map<String, Long> downloadIds = new HashMap<>();
    private boolean receiverRegistered = false;

    private DownLoadManager() {
    }

    public static DownLoadManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // download and install both call this first, and getApkFile returns null until it has run
        // once.
        appContext = context.getApplicationContext();
    }

    /**
     * True once this run downloaded the app of the URL: install needs the download's id.
     */
    public boolean isApkDownloaded(String url) {
        File file = getApkFile(url);
        // A zero-length file counts as not downloaded.
        return downloadIds.containsKey(url) && file != null && file.exists() && file.length() > 0;
    }

    public void download(Context context, final AdItem item) {
        init(context);
        String url = item.getClcUrl();
        DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null || TextUtils.isEmpty(url)) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(APK_MIME);
        request.setTitle(TextUtils.isEmpty(item.getTitle()) ? getFileName(url) : item.getTitle());
        // The file name depends only on the URL, so repeated downloads of one URL target the same
        // file.
        request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, getFileName(url));
        // enqueue returns the id that the completion broadcast later carries in EXTRA_DOWNLOAD_ID.
        long id = manager.enqueue(request);
        running.put(id, item);
        downloadIds.put(url, id);
        // Only the first download registers the receiver; later calls return at once.
        registerReceiver();
        // Start tracking and the start notice to views follow the enqueue, whether or not the
        // download later succeeds.
        AdClickHelper.reportUrls(appContext, item.getDownstart());
        DownloadCallbackManager.getInstance().notifyStart(item.getAdId());
    }

    public void install(Context context, String url) {
        init(context);
        Long id = downloadIds.get(url);
        DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The system gives a content URI only for a successfully finished download, and returns
        // null otherwise.
        Uri uri = (id == null || manager == null) ? null : manager.getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // A new task is needed because the context may not be an activity, and the installer needs
        // read permission on the download URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to -1 when the broadcast carries no id, which matches no running entry.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Removing the entry here means each download id is handled at most once.
                AdItem item = running.remove(id);
                // Only a file that exists and is non-empty leads to the success report, the
                // install notice, the install-start report and the installer, in that order.
                if (item != null && isApkDownloaded(item.getClcUrl())) {
                    AdClickHelper.reportUrls(context, item.getDownsucc());
                    DownloadCallbackManager.getInstance().notifyInstall(item.getAdId());
                    AdClickHelper.reportUrls(context, item.getInststart());
                    install(context, item.getClcUrl());
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns null before init or when getExternalFilesDir gives null because external storage is
     * unavailable.
     */
    private File getApkFile(String url) {
        if (appContext == null || TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir == null ? null : new File(dir, getFileName(url));
    }

    private static String getFileName(String url) {
        // A URL whose hashCode is 255 maps to "csh_ff.apk", and a hash of -1 maps to
        // "csh_ffffffff.apk".
        return "csh_" + Integer.toHexString(url.hashCode()) + ".apk";
    }

    private static class Holder {
        private static final DownLoadManager INSTANCE = new DownLoadManager();
    }
}
