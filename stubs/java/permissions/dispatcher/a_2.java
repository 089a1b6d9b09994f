/*
 * Stand-in for PermissionsDispatcher (not served at any version tried here).
 * permissions.dispatcher.a_2: the permission helpers under the names TimelinePhotoPermissions
 * uses, for a framework Fragment (android.app.Fragment): a(context, permissions) all granted?,
 * a(fragment, permissions, code) ask for them, a(grantResults) all granted in the answer?,
 * a(fragment, permissions) should the fragment explain any of them first?
 */
package permissions.dispatcher;

import android.app.Fragment;
import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static boolean a(Context context, String[] permissions) {
        return PermissionUtils.hasSelfPermissions(context, permissions);
    }

    public static void a(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean a(int[] grantResults) {
        return PermissionUtils.verifyPermissions(grantResults);
    }

    public static boolean a(Fragment fragment, String[] permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
