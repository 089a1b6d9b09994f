/*
 * Saves a bitmap as PNG through the activity only once both storage permissions are held, asking
 * the system for them otherwise. When permission is missing, the save is parked as a pending
 * request. The activity's permission-result callback must pass its results to
 * handleRequestPermissionsResult, which runs or drops that request. Both the request and the
 * result use request code 0.
 */
package com.aldator.timiclient.dailyBill;

import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class DailyBillActivityPermissionsDispatcher {
    /**
     * A save goes ahead only when every entry here is granted.
     */
    private static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Static and single, so a newer missing-permission save replaces an older one that has not
     * been answered yet.
     */
    private static GrantableRequest pendingRequest;

    static void savePhotoToPngWithPermissionCheck(DailyBillActivity target, Bitmap bitmap) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.savePhotoToPng(bitmap);
        } else {
            pendingRequest = new DailyBillActivitySavePhotoToPngPermissionRequest(target, bitmap);
            // Code 0 must match the case in handleRequestPermissionsResult, or the parked save
            // would never run.
            ActivityCompat.requestPermissions(target, storagePermissions, 0);
        }
    }

    /**
     * Any other request code is ignored and leaves the pending request in place.
     */
    static void handleRequestPermissionsResult(DailyBillActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case 0:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (pendingRequest != null) pendingRequest.grant();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                target.showNeverAskAgain();
            }
            // Cleared after both grant and denial, so a later result cannot replay an old save.
            pendingRequest = null;
            break;
        default:
            break;
        }
    }

    private static final class DailyBillActivitySavePhotoToPngPermissionRequest implements GrantableRequest {
        /**
         * Weak, so the static pending request does not keep a finished activity alive; grant and
         * proceed do nothing once it is collected.
         */
        private final WeakReference<DailyBillActivity> weakTarget;
        private final Bitmap bitmap;

        private DailyBillActivitySavePhotoToPngPermissionRequest(DailyBillActivity target, Bitmap bitmap) {
            this.weakTarget = new WeakReference<>(target);
            this.bitmap = bitmap;
        }

        @Override
        public void proceed() {
            DailyBillActivity target = this.weakTarget.get();
            if (target != null) {
                // Asks again with the same code, so the answer returns through the same handler.
                ActivityCompat.requestPermissions(target, DailyBillActivityPermissionsDispatcher.storagePermissions, 0);
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            DailyBillActivity target = this.weakTarget.get();
            if (target != null) target.savePhotoToPng(this.bitmap);

        }
    }
}
