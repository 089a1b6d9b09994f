/*
 * Checks a set of runtime permissions against the application context and, when any is missing,
 * starts PermissionActivity in a new task to show the system prompt. request() stores the pending
 * request in the static sCurrent before starting the activity. The activity reads the still-denied
 * list from it in onCreate. In onRequestPermissionsResult it clears sCurrent, finishes, and has
 * the request check every permission again to call onGranted or onDenied. A later request() made
 * before the result arrives replaces sCurrent.
 */
package com.aldator.timiclient.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.aldator.timiclient.TimiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request without a host activity: permission(...).callback(...).request().
 * Missing permissions are asked for through the transparent PermissionActivity.
 */
public final class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private static final String GROUP_PHONE = "android.permission-group.PHONE";

    /**
     * The request being shown by PermissionActivity.
     */
    private static PermissionUtils sCurrent;

    private final List<String> permissions = new ArrayList<>();
    private SimpleCallback callback;

    /**
     * The phone group name becomes READ_PHONE_STATE, because checkSelfPermission checks single
     * permissions. Any other string is kept as given, duplicates included.
     */
    private PermissionUtils(String... permissionsOrGroups) {
        for (String p : permissionsOrGroups) {
            if (GROUP_PHONE.equals(p)) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            } else {
                permissions.add(p);
            }
        }
    }

    public static PermissionUtils permission(String... permissionsOrGroups) {
        return new PermissionUtils(permissionsOrGroups);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * When nothing is denied, or the permission list is empty, onGranted runs at once and no
     * activity starts.
     */
    public void request() {
        Context context = TimiApplication.appContext;
        if (getDenied(context).isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        sCurrent = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK is needed because startActivity is called on the application context, not on an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private List<String> getDenied(Context context) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    /**
     * The outcome comes from checking every permission again; the grant array from the prompt is
     * not read. Without a callback nothing happens.
     */
    private void onResult(Context context) {
        if (callback == null) {
            return;
        }
        if (getDenied(context).isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Transparent activity that shows the system permission prompt for the current request.
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no pending request there is nothing to ask, so the activity closes at once.
            if (sCurrent == null) {
                finish();
                return;
            }
            List<String> denied = sCurrent.getDenied(this);
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = sCurrent;
            // sCurrent is cleared before the callback runs, so the callback may start a new
            // request. The request code and result arrays are not used.
            sCurrent = null;
            finish();
            if (request != null) {
                request.onResult(this);
            }
        }
    }
}
