/*
 * Holds process-wide settings in static fields. The static block runs on the class's first use: it
 * creates the public Pictures directory if it is missing and sets imageDir to a TIMI folder inside
 * it.
 */
package com.aldator.timiclient;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    /**
     * Default density until initSDK overwrites it with the device's real display density.
     */
    public static float displayScale = 1.5f;

    public static String imageDir;

    public static boolean enabled;
    public static String pattern;

    static {
        File imagePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }

        // imageDir ends with a separator so file names can be appended directly. Only its parent
        // is created here.
        imageDir = imagePath.getAbsolutePath() + File.separator + "TIMI" + File.separator;

        enabled = true;
        pattern = ".*";
    }

}
