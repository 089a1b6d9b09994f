package com.aldator.timiclient.utils.permission;

/**
 * A screen that asks for runtime permissions through PermissionHelper.
 */
public interface PermissionInterface {

    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
