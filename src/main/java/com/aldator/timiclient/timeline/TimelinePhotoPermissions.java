/*
 * Guards TimelineFragment's three image actions with runtime permissions. Each request method runs
 * its action at once when all its permissions are held, and otherwise asks for them under its own
 * request code. The fragment must pass its permission result to onRequestPermissionsResult. That
 * method maps the code back to the action and runs it when every permission was granted. On a
 * denial with no rationale to show, it calls the fragment's never-ask-again handler.
 */
package com.aldator.timiclient.timeline;

import permissions.dispatcher.PermissionUtils;

@Deprecated
final class TimelinePhotoPermissions {
    private static final String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static final String[] ALBUM_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] CAMERA_PERMISSIONS = {
            "android.permission.CAMERA",
           "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The camera also needs both storage permissions, and it asks under code 8.
     */
    static void requestCameraImage(TimelineFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_PERMISSIONS)) {
            target.getImageFromCamera();
        } else {
            target.requestPermissions(CAMERA_PERMISSIONS, 8);
        }
    }

    static void requestAlbumImage(TimelineFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), ALBUM_PERMISSIONS)) {
            target.getImageFromAlbum();
        } else {
            target.requestPermissions(ALBUM_PERMISSIONS, 7);
        }
    }

    static void requestImage(TimelineFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSIONS)) {
            target.getImage();
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, 6);
        }
    }

    /**
     * Codes must match the request methods: 6 storage, 7 album, 8 camera; other codes are ignored.
     * A denial while a rationale may still be shown does nothing. A camera denial calls
     * showNeverAskAgain, and the other two call showNeverAskAgain1.
     */
    static void onRequestPermissionsResult(TimelineFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.showNeverAskAgain1();
                }
                break;
            case 7:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getImageFromAlbum();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ALBUM_PERMISSIONS)) {
                    target.showNeverAskAgain1();
                }
                break;
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getImageFromCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.showNeverAskAgain();
                }
                break;
            default:
                break;
        }
    }
}
