/*
 * Wraps the user screen's photo capture and gallery pick in permission checks, using request codes
 * 9 and 10 so that handlePermissionResult can tell which action to resume after the system dialog.
 * Granted permissions run the action straight away, and a permanent denial goes to
 * showNeverAskAgain1 for the gallery or showNeverAskAgain for the camera.
 */
package com.aldator.timiclient.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class UserActivityPermissions {
  private static final String[] storagePermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] cameraPermissions = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  static void takePhotoWithCheck(UserActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
      target.doTakePhoto();
    } else {
      ActivityCompat.requestPermissions(target, cameraPermissions, 10);
    }
  }

  static void pickPhotoWithCheck(UserActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
      target.doPickPhotoFromGallery();
    } else {
      ActivityCompat.requestPermissions(target, storagePermissions, 9);
    }
  }

  static void handlePermissionResult(UserActivity target, int requestCode, int[] grantResults) {
    // Codes other than 9 and 10 are ignored, so a result from another request on the same activity
    // triggers nothing here.
    switch (requestCode) {
      case 9:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.doPickPhotoFromGallery();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
        target.showNeverAskAgain1();
      }
      break;
      case 10:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.doTakePhoto();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
        target.showNeverAskAgain();
      }
      break;
      default:
      break;
    }
  }
}
