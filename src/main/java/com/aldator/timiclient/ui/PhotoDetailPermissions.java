/*
 * Asks for camera or storage permissions before the photo detail screen takes a picture or opens
 * the album. When all are already granted the action runs directly; otherwise a request goes out
 * with code 4 for the album or 5 for the camera, and handlePermissionResult maps the returned code
 * back to that action.
 */
package com.aldator.timiclient.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PhotoDetailPermissions {
  private static final String[] storagePermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] cameraPermissions = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  static void getImageFromCameraWithCheck(PhotoDetailActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
      target.getImageFromCamera();
    } else {
      ActivityCompat.requestPermissions(target, cameraPermissions, 5);
    }
  }

  static void getImageFromAlbumWithCheck(PhotoDetailActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
      target.getImageFromAlbum();
    } else {
      ActivityCompat.requestPermissions(target, storagePermissions, 4);
    }
  }

  static void handlePermissionResult(PhotoDetailActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case 4:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getImageFromAlbum();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
        target.showNeverAskAgain1();
      }
      break;
      case 5:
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
