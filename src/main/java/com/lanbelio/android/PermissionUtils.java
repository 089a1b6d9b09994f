/*
 * Checks and requests Android runtime permissions. hasPermission asks the package manager whether
 * this app holds a permission, and DeviceInfo relies on it before reading identifiers.
 * checkPermission collects the permissions that are not yet granted. When any remain on Android
 * 6.0 or later, it asks the activity to request them and returns false, and the answer arrives
 * later in the activity's permission callback under the given request code.
 */
package com.lanbelio.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.lanbelio.AndroidBaseLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 6.0 及以上的运行时权限工具类
 * <p>使用方法:</p>
 * <p>直接调用{@link #checkPermission(Context, String[])}</p>
 * <p>传入要申请的权限数组，未授予的权限会通过 ActivityCompat 发起申请。</p>
 *
 */
@SuppressWarnings("JavaDoc")
public class PermissionUtils {
    static public final String TAG = "PermissionUtils";

    /**
     * 默认的权限请求码
     */
    public static final int REQUEST_PERMISSION_CODE = 0x0010;
    /**
     * A second request code, so the permission callback can tell location requests apart from
     * requests made with REQUEST_PERMISSION_CODE.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 0x0020;

    /**
     * 判断是否有该权限
     */
    public static boolean hasPermission(String permission) {
        final Context context = AndroidBaseLibrary.getContext();
        // The check uses the library context's own package name, so the answer always concerns
        // this app.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限，未授予的权限会发起申请
     *
     * @param context           上下文
     * @param permissionsStrs   请求权限数组
     * @return 权限是否均已授予
     */
    public static boolean checkPermission(Context context, String[] permissionsStrs) {
        // Uses REQUEST_PERMISSION_CODE as the request code.
        return checkPermission(context, permissionsStrs, REQUEST_PERMISSION_CODE);
    }
    public static boolean checkPermission(Context context, String[] permissionsStrs, int requestCode) {
        List<String> permissions = new ArrayList<>();
        // android 6.0以下可以直接安装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissionsStrs.length; i++) {
                // Apps targeting 23 or later use the runtime check. For older targets
                // PermissionChecker also reports permissions whose app op is turned off, which the
                // plain check would report as granted.
                if (context.getApplicationInfo().targetSdkVersion >= 23) {
                    if (ContextCompat.checkSelfPermission(context, permissionsStrs[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(permissionsStrs[i]);
                    }
                } else {
                    //此处的PermissionChecker 能够兼容23以上和以下
                    if (PermissionChecker.checkSelfPermission(context, permissionsStrs[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(permissionsStrs[i]);
                    }
                }
            }
            // An empty input array leaves this list empty, and the method returns true.
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                for (int i = 0; i < params.length; i++) {
                    Log.d(TAG, params[i]);
                }
                Log.d(TAG,"需要授权的权限有："+params.length+"条");
                // The context must be an Activity, or the cast throws ClassCastException. The
                // method returns false at once because the user's answer is not known yet.
                ActivityCompat.requestPermissions((Activity) context, params, requestCode);
                return false;
            }
        }
        return true; // 权限均已授予
    }
}
