/*
 * Watches the app moving between foreground and background through ForegroundCallbacks and reacts
 * to each switch. One listener holds lastBackgroundTime: it is written when the app goes to the
 * background and read when the app returns. On return, the lock screen opens if the activity stack
 * reports no activities and a gesture password is set. Separately, the splash screen is shown
 * again if more than ten seconds passed and no block flag is set. Going to the background also
 * sends a broadcast to the home screen widget.
 */
package com.aldator.timiclient.utils;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.aldator.timiclient.ForegroundCallbacks;
import com.aldator.timiclient.TimiAppWidget;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.accountLock.BootCountPsdActivity;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.manager.ActivityStack;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.ItemRemarkActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.PhotoDetailActivity;
import com.aldator.timiclient.ui.SplashActivity;
import com.aldator.timiclient.ui.UserActivity;

public class AppForegroundHelper {
    public static void registerForegroundListener(Application app) {
        ForegroundCallbacks.init(app);
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
                    // Zero means no background time is pending: none has been recorded yet, or it
                    // was used up by a splash or a block flag.
                    public long lastBackgroundTime = 0;

                    @Override
                    public void onBecameForeground(Activity activity) {
                        Log.i("RRRR", "ActivityListener：前台");

                        // The lock is skipped when the incoming activity is the lock or splash
                        // screen itself. For the four activity types with a result flag, the &&
                        // chain calls checkAndClearBackFromActivityResultFlag only when the
                        // activity is that type, and a true result skips the lock.
                        if (ActivityStack.getInstance().hasNoActivities() &&
                                !(activity instanceof BootCountPsdActivity) && !(activity instanceof SplashActivity) &&
                                (!(activity instanceof ItemRemarkActivity) || !((ItemRemarkActivity)activity).checkAndClearBackFromActivityResultFlag()) &&
                                (!(activity instanceof PhotoDetailActivity) || !((PhotoDetailActivity) activity).checkAndClearBackFromActivityResultFlag()) &&
                                (!(activity instanceof MainActivity) || !((MainActivity) activity).checkAndClearBackFromActivityResultFlag()) &&
                                (!(activity instanceof UserActivity) || !((UserActivity) activity).checkAndClearBackFromActivityResultFlag()) &&
                                !TextUtils.isEmpty(UserSession.getInstance().getGesturePassword())) {
                            BootCountPsdActivity.invoke(activity);
                        }

                        // Any of these flags cancels the pending splash and resets the timer.
                        // isBlockSplash is cleared here, so it suppresses a single return only.
                        if (UserSession.getInstance().isAdBlockEnabled() || UserSession.getInstance().isReviewing() || TimiApplication.isBlockSplash) {
                            lastBackgroundTime = 0;
                            TimiApplication.isBlockSplash = false;
                        } else if (System.currentTimeMillis() - lastBackgroundTime > 10 * 1000 && lastBackgroundTime != 0
                                && ActivityStack.getInstance().hasNoActivities() &&
                                !(activity instanceof BootCountPsdActivity) &&
                                !(activity instanceof SplashActivity) &&
                                !(activity instanceof LoginActivity) &&
                                (!(activity instanceof ItemRemarkActivity) || !((ItemRemarkActivity)activity).checkAndClearBackFromActivityResultFlag()) &&
                                (!(activity instanceof PhotoDetailActivity) || !((PhotoDetailActivity) activity).checkAndClearBackFromActivityResultFlag())
                                ) {
                            // Example: backgrounded at time T and resumed at T + 12000 ms gives
                            // 12000 > 10000, so the splash shows; at T + 8000 ms it does not. This
                            // branch calls the same flag checks again, so it sees whatever state
                            // the lock check above left.
                            SplashActivity.invoke(activity, true);
                            // Reset so the splash does not show again until a new background time
                            // is recorded.
                            lastBackgroundTime = 0;
                            Log.i("RRRR", "重现广告");
                        }
                    }

                    @Override
                    public void onBecameBackground(Activity activity) {
                        // Recorded first so that the next onBecameForeground can measure the time
                        // away.
                        lastBackgroundTime = System.currentTimeMillis();
                        Log.i("RRRR", "ActivityListener：后台");

                        // The intent targets TimiAppWidget explicitly; setAction replaces the
                        // earlier action, so the broadcast goes out with "widgetUpdate".
                        Intent intent = new Intent(activity, TimiAppWidget.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        intent.setAction("widgetUpdate");
                        activity.sendBroadcast(intent);
                    }
                }
        );
    }
}
