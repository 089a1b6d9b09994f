package com.aldator.timiclient.settings;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Request the storage permission if it hasn't been granted yet. Calls
     * {@link MyCenterActivity#getFileFilePair()} when it is already granted.
     * @param activity The hosting activity.
     */
    static void requestStoragePermission(MyCenterActivity activity){
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.getFileFilePair();
        } else {
            // Request code 3 must match the case in onPermissionsResult, or the result is ignored.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 3);
        }
    }

    /**
     * Process the result from the request storage permission. Calls either
     * {@link MyCenterActivity#getFileFilePair()} or
     * {@link MyCenterActivity#showNeverAskAgain()}
     */
    static void onPermissionsResult(MyCenterActivity activity,
                                    int requestCode, int[] grantResults) {
        // Results for other request codes are ignored.
        switch (requestCode) {
            case 3: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.getFileFilePair();
                } else {
                    // A denial with no rationale to show means the user chose not to be asked
                    // again. A plain denial does nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity,
                            STORAGE_PERMISSIONS)) {
                        activity.showNeverAskAgain();
                    }
                }
                break;
            }
        }
    }
}
