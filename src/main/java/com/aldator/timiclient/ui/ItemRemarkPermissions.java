/*
 * Gates the item remark screen's camera and album image actions behind runtime permission checks.
 * Each WithCheck method runs its action at once when every listed permission is held, and
 * otherwise asks the system for them under request code 1 for the album or 2 for the camera.
 * handlePermissionResult takes that code and the grant results back, runs the same action if all
 * were granted, and calls a never-ask-again handler when the denial is permanent.
 */
package com.aldator.timiclient.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ItemRemarkPermissions {
  private static final String[] storagePermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Camera capture also needs both storage permissions, so holding the camera set also passes the
   * album check.
   */
  private static final String[] cameraPermissions = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  static void getImageFromCameraWithCheck(ItemRemarkActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
      target.getImageFromCamera();
    } else {
      ActivityCompat.requestPermissions(target, cameraPermissions, 2);
    }
  }

  static void getImageFromAlbumWithCheck(ItemRemarkActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
      target.getImageFromAlbum();
    } else {
      ActivityCompat.requestPermissions(target, storagePermissions, 1);
    }
  }

  static void handlePermissionResult(ItemRemarkActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case 1:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getImageFromAlbum();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
        target.showNeverAskAgain1();
      }
      break;
      case 2:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getImageFromCamera();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
        target.showNeverAskAgain();
      }
      break;
      default:
      break;
    }
  }
}
