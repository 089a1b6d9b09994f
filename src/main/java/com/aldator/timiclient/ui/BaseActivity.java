/*
 * Gives every screen common lifecycle wiring and small helpers. onCreate pushes the activity onto
 * the screen ActivityStack and registers it as network observer, chat listener and RxBus
 * subscriber. onDestroy undoes the same registrations. onStop counts a step and may start an
 * upload sync when the manager ActivityStack reports no activities. Subclasses switch EventBus on
 * or Umeng analytics off by overriding isOpenEventBus and isOpenInit. Both are read in paired
 * callbacks, so their values must not change during the activity's life.
 */
package com.aldator.timiclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.hwangjr.rxbus.RxBus;
import com.lanbelio.feedback.NetConnectionObserver;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.network.DataSyncRepository;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DeepLinkManager;
import com.aldator.timiclient.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class BaseActivity extends FragmentActivity implements NetConnectionObserver {
    public static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.aldator.timiclient.screen.ActivityStack.getInstance().pushActivity(this);
        TimiApplication.getInstance().addNetObserver(this);
        CustServiceHelper.getInstance().setChatListener(this);
        // This registration is what lets @Subscribe methods in subclasses, such as
        // WithdrawActivity's auth handler, receive RxBus events.
        RxBus.get().register(this);
        if (isOpenEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeepLinkManager.getInstance().startSession(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLinkManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so the most recently resumed activity becomes the chat listener
        // after returning from another screen.
        CustServiceHelper.getInstance().setChatListener(this);
        if(isOpenInit()){
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isOpenInit()){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeepLinkManager.getInstance().registerCloseListener();
        // This is the manager ActivityStack, not the screen ActivityStack used in onCreate and
        // onDestroy.
        if (com.aldator.timiclient.manager.ActivityStack.getInstance().hasNoActivities()) {
            // The stored position counter grows by one each time this branch runs.
            int acitvityPositoion = PrefsManager.getInstance().getActivityPosition();
            PrefsManager.getInstance().setActivityPosition(acitvityPositoion + 1);
            // Sync runs only if the last sync is more than 5000 ms old. For example, a last sync
            // at 10000 and now at 14000 gives 15000 < 14000, which is false, so no upload starts.
            if (UserSession.getInstance().getLastSyncTime() + 5 * 1000 < System.currentTimeMillis()) {
                // The sync result is dropped into an empty subscriber.
                DataSyncRepository.getInstance().syncWithUpload().subscribe(new EmptyResultSubscriber());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a destroyed
        // activity.
        RxBus.get().unregister(this);
        if (isOpenEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        com.aldator.timiclient.screen.ActivityStack.getInstance().popActivity(this);
        TimiApplication.getInstance().removeNetObserver(this);

        super.onDestroy();
    }

    // 1秒
    public void toast(String msg) {
        ToastUtils.showToast(this, msg, 1000);
    }

    // 2秒
    public void toastLong(String msg) {
        ToastUtils.showToast(this, msg, 2000);
    }

    /**
     * The unchecked cast lets callers assign the result without casting. A wrong target type
     * throws ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(@IdRes int id) {
        return (T) findViewById(id);
    }


    /**
     * Limits a decimal entry to one dot and at most two fraction digits, correcting the text after
     * each change.
     */
    public void editTextLimit(final EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1 && s.toString().equals(".")) {
                    editText.setText("");
                }
                if (s.length() > 1) {
                    if (editText.getText().toString().indexOf(".") >= 0) {
                        // If a second dot appears, the last character is dropped and the cursor
                        // moves to the end. For example, 1.2. becomes 1.2.
                        if (editText.getText().toString().indexOf(".", editText.getText().toString().indexOf(".") + 1) > 0) {
                            editText.setText(editText.getText().toString().substring(0, editText.getText().toString().length() - 1));
                            editText.setSelection(editText.getText().toString().length());
                        }
                    }
                }
                String result = s.toString();
                int index = result.indexOf(".");

                // index > 0 skips text that starts with a dot. For 12.345 the index is 2 and there
                // are 3 fraction digits, so delete(5, 6) removes the 5 and leaves 12.34. Each
                // delete fires afterTextChanged again.
                if (index > 0) {
                    if (result.length() - 1 - index > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }

    @Override
    public void updateNetStatus(int status) {
        // Status 0 disconnects customer service; any other value connects it.
        if (status == 0) {
            CustServiceHelper.getInstance().disconnect();
        } else {
            CustServiceHelper.getInstance().connect();
        }
    }

    //这里设置EventBus默认不开启，如果有用到EventBus，请重写该方法
    public boolean isOpenEventBus(){return false;}

    //这里设置友盟是否启用默认值true,如果有需要取消请重写该方法
    public boolean isOpenInit(){return true;}
}
