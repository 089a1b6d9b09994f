/*
 * Shows a loading screen that closes itself when a login or loading event is posted to the default
 * EventBus. It registers with the bus when created and unregisters on destroy, so another
 * component has to post one of the handled events to dismiss it.
 */
package com.aldator.timiclient.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldator.timiclient.R;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.ui.BaseActivity;

import de.greenrobot.event.EventBus;

public class LoadingOverActivity extends BaseActivity {
    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, LoadingOverActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_loading_over);
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called on the main thread; any other event value leaves the screen open.
     */
    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            case login_fail:
            case login_success:
            case login_dispear:
            case loading_dispear:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
