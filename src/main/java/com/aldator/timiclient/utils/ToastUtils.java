/*
 * Shows messages through one reused Toast and hides it 1500 ms after the latest call by posting a
 * cancel task to a shared Handler.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {

    private static Handler handler = new Handler();

    private static Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };
    private static Toast toast;

    public static void showToast(Context context, String msg, long duration) {
        // Removing the pending cancel first means repeated calls keep the toast showing, so a
        // newer message is not hidden early.
        handler.removeCallbacks(cancelRunnable);
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        toast.show();
        handler.postDelayed(cancelRunnable, 1500);
    }
}
