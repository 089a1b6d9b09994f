package com.aldator.timiclient.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Dialogs shown when a permission was denied for good: they name the permissions and lead to the
 * app's system settings page.
 */
public class DialogUtils2 {

    public static void showPermissionSettingDialog(final Context context, String permissions) {
        DialogUtils.createTwoButtonDialog(context, "权限申请",
                String.format("您已禁止「%s」权限，请到系统设置中开启后再试", permissions), "取消", "去设置",
                new DialogUtils.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }).show();
    }

    public static void showPermissionDialog(Context context, String permissions) {
        showPermissionSettingDialog(context, permissions);
    }

    public static void showNeverAskAgainDialog(Context context, String permissions) {
        showPermissionSettingDialog(context, permissions);
    }

    public static void showMessage(Context context, String permissions) {
        showPermissionSettingDialog(context, permissions);
    }

    public static void showMessageDialog(Context context, String permissions) {
        showPermissionSettingDialog(context, permissions);
    }
}
