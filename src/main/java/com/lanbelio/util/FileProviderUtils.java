package com.lanbelio.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils {

    public static final String TAG = "FileProviderUtils";

    /**
     * The authority of the app's FileProvider: "<package name>.fileprovider".
     */
    private static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A Uri another app may open for file: a content Uri from the app's FileProvider on Android 7
     * and later, where file Uris may not leave the app, a file Uri before.
     */
    public static Uri fromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        }
        return Uri.fromFile(file);
    }
}
