/*
 * Deletes the app's local data one kind at a time: internal and external cache, databases, private
 * files, shared preferences, and a log file on external storage. Each directory-based call passes
 * a directory to deleteContents, which removes what is inside but keeps the directory itself.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Wipes the app's local data by kind (used by the repair in About).
 */
public class AppCacheCleaner {

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        // External storage is touched only when mounted; getExternalCacheDir can still give null,
        // which deleteContents ignores.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    public static void clearDatabases(Context context) {
        // The databases and shared_prefs directories sit next to the files directory, so their
        // paths are built from its parent.
        deleteContents(new File(context.getFilesDir().getParent(), "databases"));
    }

    public static void clearFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    public static void clearPrefs(Context context) {
        deleteContents(new File(context.getFilesDir().getParent(), "shared_prefs"));
    }

    /**
     * The log file LogUtils writes on external storage.
     */
    public static void clearLogs(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new File(Environment.getExternalStorageDirectory(), "log.txt").delete();
        }
    }

    private static void deleteContents(File dir) {
        // A missing directory, a plain file or a listing that comes back null all leave things as
        // they are.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Each top-level entry goes to ExportBillBookUtils.deleteRecursively; the directory
            // passed in is never handed over itself.
            ExportBillBookUtils.deleteRecursively(file);
        }
    }
}
