/*
 * Locks the app behind a four-character password entered one character per box. Each box's watcher
 * stores its character and moves focus to the next box, with num tracking the active box for
 * backspace handling. When the fourth box gets input, the four characters are joined and compared
 * with the gesture password in UserSession. A match unlocks through enterMainActivity; a mismatch
 * shakes, vibrates and clears the boxes, and the fifth mismatch since the last resume logs the
 * user out. The forget link and the back key also leave the screen, and hasPassWord decides
 * whether leaving sends the user home or kills the process.
 */
package com.aldator.timiclient.accountLock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelio.trace.Track;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.dao.BillsBookDao;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class BootCountPsdActivity extends BaseActivity {

    /**
     * Launch intent, kept so enterMainActivity can read the "spalsh" and "isRequestCode" extras.
     */
    private Intent intent;
    private EditText countpsd_one;
    private EditText countpsd_two;
    private EditText countpsd_three;
    private EditText countpsd_four;
    /**
     * Last text of each box; all four are concatenated when the fourth box gets input.
     */
    private String one;
    private String two;
    private String three;
    private String four;
    private TextView tv_countpassword_error;
    private TextView tv_count_password;
    private String password2 = null;
    /**
     * Active box, 1 to 4, read by onKeyDown to step back one box on delete.
     */
    private int num = 1;
    /**
     * Mismatches since the last onResume; clear() logs out when it reaches exactly 5.
     */
    private int count = 0;
    private TextView mForgetTv;

    /**
     * Launches with splash false, so a correct password just finishes this screen.
     */
    public static void invoke(Activity activity) {
        invoke(activity, false);
    }
    public static void invoke(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BootCountPsdActivity.class);
        // Makes enterMainActivity set RESULT_OK, which reaches the caller's onActivityResult under
        // requestCode.
        intent.putExtra("isRequestCode", true);
        intent.putExtra("spalsh", false);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void invoke(Activity activity, boolean splash) {
        Intent intent = new Intent(activity, BootCountPsdActivity.class);
        // The extra key "spalsh" must match the key read in enterMainActivity.
        intent.putExtra("spalsh", splash);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账本密码");
        // Read before initView so the extras are available once unlocking happens.
        intent = getIntent();
        setContentView(R.layout.count_password);
        initView();
    }

    private void initView() {
        countpsd_one = (EditText) findViewById(R.id.countpsd_one);
        countpsd_two = (EditText) findViewById(R.id.countpsd_two);
        countpsd_three = (EditText) findViewById(R.id.countpsd_three);
        countpsd_four = (EditText) findViewById(R.id.countpsd_four);
        mForgetTv = $(R.id.tv_forget);
        mForgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgetting the password logs the server session out and clears the local user id
                // before opening login for a result; the gesture password itself is only cleared
                // when that login returns RESULT_OK.
                BillApiClient.getInstance().logout(UserSession.getInstance().getUserId()).subscribe();
                UserSession.getInstance().setUserId(0L);
                ChangeNotifier.getInstance().notifyUserChange();
                CustServiceHelper.getInstance().startService();
                com.aldator.timiclient.manager.BillManager.getInstance().initCategories();
                BookService.getInstance().ensureDefaultBook();
                com.aldator.timiclient.manager.BillManager.getInstance().initCategories();
                Intent intent = LoginActivity.getIntentNoEnter(BootCountPsdActivity.this);
                startActivityForResult(intent, REQUEST_FORGET_PASSWORD);
            }
        });
        tv_countpassword_error = (TextView) findViewById(R.id.tv_countpassword_error);
        // Only the first box starts enabled; focus() enables each later box once the previous one
        // is filled.
        countpsd_two.setEnabled(false);
        countpsd_three.setEnabled(false);
        countpsd_four.setEnabled(false);
        tv_count_password = (TextView) findViewById(R.id.tv_count_password);
        tv_count_password.setText("请输入账本密码");
        focus(countpsd_one, true);

        countpsd_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                one = countpsd_one.getText().toString();
                // clear() and onKeyDown empty boxes with setText(""), which re-fires this watcher;
                // the length check keeps that empty text from advancing focus.
                if (one.length() > 0) {
                    num = 2;
                    focus(countpsd_two, true);
                    focus(countpsd_one, false);
                }
            }
        });
        countpsd_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                two = countpsd_two.getText().toString();
                if (two.length() > 0) {
                    two = s.toString();
                    num = 3;
                    focus(countpsd_three, true);
                    focus(countpsd_two, false);
                }
            }
        });
        countpsd_three.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                three = countpsd_three.getText().toString();
                if (three.length() > 0) {
                    three = s.toString();
                    num = 4;
                    focus(countpsd_four, true);
                    focus(countpsd_three, false);
                }
            }
        });
        countpsd_four.addTextChangedListener(new TextWatcher() {
            // Checking in onTextChanged with count > 0 reacts only to inserted characters, so
            // clear() emptying this box does not trigger a second check.
            private String password;

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (count > 0) {
                    four = countpsd_four.getText().toString();
                    if (four.length() > 0) {
                        // For boxes "1", "2", "3", "4" this is "1234"; if the stored gesture
                        // password is null, equals returns false and the input counts as a
                        // mismatch.
                        password = one + two + three + four;
                        LogUtils.log(password2
                                + "........................");
                        if (password.equals(UserSession.getInstance().getGesturePassword())) {
                            enterMainActivity();
                        } else {
                            tv_countpassword_error
                                    .setVisibility(View.VISIBLE);
                            tv_countpassword_error.setText("输入密码不正确");
                            remind(tv_countpassword_error);
                            password = "";
                            clear();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enabling also requests focus and forces the soft keyboard visible; disabling switches the
     * box's background to circle_nodot.
     */
    private void focus(View editText, boolean focus) {
        if (focus) {
            editText.setEnabled(true);
            editText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            editText.setEnabled(false);
            editText.setBackgroundResource(R.drawable.circle_nodot);
        }
    }

    /**
     * Shakes the given view and vibrates for 100 ms to signal a wrong password.
     */
    public void remind(View view) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        view.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.shake));
        vibrator.vibrate(100);
    }

    public void clear() {
        // Incrementing before the check makes the fifth mismatch the one that logs out.
        count++;
        if (count == 5) {
            Track.onLogout(String.valueOf(UserSession.getInstance().getUserId()));
            BillApiClient.getInstance().logout(UserSession.getInstance().getUserId()).subscribe();

            // The gesture password and user id are cleared together, so login starts without a
            // lock; a default book is created only when the database holds none.
            UserSession.getInstance().setGesturePassword(null);
            UserSession.getInstance().setUserId(0L);
            if (!ifHasBook()) {
                LogUtils.log("创建日常账本");
                BookService.getInstance().ensureDefaultBook();
            }
            notifyDataChange();
            LoginActivity.invoke(this);
        }
        // Runs after every mismatch, including the fifth: empties all boxes, returns focus to the
        // first, disables the fourth and resets num to 1.
        countpsd_one.setText("");
        countpsd_two.setText("");
        countpsd_three.setText("");
        countpsd_four.setText("");
        focus(countpsd_one, true);
        focus(countpsd_four, false);
        num = 1;
        countpsd_one.setBackgroundResource(R.drawable.count_background);
        countpsd_two.setBackgroundResource(R.drawable.count_background);
        countpsd_three.setBackgroundResource(R.drawable.count_background);
        countpsd_four.setBackgroundResource(R.drawable.count_background);
    }

    /**
     * Counts books through the DAO with the application context.
     */
    private boolean ifHasBook(){

        return new BillsBookDao(TimiApplication.appContext).getBookCount() > 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete steps back one box: the previous box is re-enabled and emptied, the current one
        // disabled and later backgrounds reset. For num 3, box two is emptied and num becomes 2;
        // for num 1 nothing changes. Delete is not the back key, so the event also reaches
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            switch (num) {
                case 2:
                    focus(countpsd_one, true);
                    focus(countpsd_two, false);
                    countpsd_one.setText("");
                    countpsd_two.setBackgroundResource(R.drawable.count_background);
                    countpsd_three.setBackgroundResource(R.drawable.count_background);
                    countpsd_four.setBackgroundResource(R.drawable.count_background);
                    num = 1;
                    break;

                case 3:
                    focus(countpsd_two, true);
                    focus(countpsd_three, false);
                    countpsd_two.setText("");
                    countpsd_three.setBackgroundResource(R.drawable.count_background);
                    countpsd_four.setBackgroundResource(R.drawable.count_background);
                    num = 2;
                    break;

                case 4:
                    focus(countpsd_three, true);
                    focus(countpsd_four, false);
                    countpsd_three.setText("");
                    countpsd_four.setBackgroundResource(R.drawable.count_background);
                    num = 3;
                    break;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first back press opens a 2500 ms window; a second press inside it finishes, and
            // either press is consumed by returning true.
            if (!is2CallBack) {
                is2CallBack = true;
                DialogUtils.showToast(BootCountPsdActivity.this, "再按一次退出程序");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        is2CallBack = false;
                    }
                }, 2500);
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A double back press without unlocking records the kill with analytics and ends the
        // process.
        if (is2CallBack && !hasPassWord) {
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void notifyDataChange() {
        ChangeNotifier.getInstance().notifyUserChange();
        ChangeNotifier.getInstance().notifyBookChange();
        ChangeNotifier.getInstance().notifyItemChange();
    }

    /**
     * Sends an ordered broadcast with msg "destory"; only receivers holding the
     * "com.pzf.permission" permission get it.
     */
    public void sendOrderBroadCast() {
        Intent intent = new Intent("com.pzf.mybroadcast");
        intent.putExtra("msg", "destory");
        sendOrderedBroadcast(intent, "com.pzf.permission");// 发送有序广播
    }

    /**
     * True during the 2500 ms window after the first back press.
     */
    private boolean is2CallBack = false;
    private static final int REQUEST_FORGET_PASSWORD = 1;
    /**
     * Set once unlocked; stops finish() from launching the home screen and onDestroy from killing
     * the process.
     */
    private boolean hasPassWord = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from login for the forgot-password request unlocks; the old
        // gesture password is removed first.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FORGET_PASSWORD:
                    UserSession.getInstance().setGesturePassword(null);
                    enterMainActivity();
                    break;
            }
        }
    }

    private void enterMainActivity() {
        // Set before any finish() call so the overridden finish() does not send the user to the
        // home screen.
        hasPassWord = true;
        // A splash launch opens the main screen without a transition animation; otherwise the
        // screen just closes, with RESULT_OK only when started for a result.
        if (intent.getBooleanExtra("spalsh", false)) {
            MainActivity.invoke(BootCountPsdActivity.this);
            overridePendingTransition(0, 0);
            finish();
        } else {
            if(intent.getBooleanExtra("isRequestCode", false)) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // Leaving without unlocking starts the home screen first, so the device shows home instead
        // of the activity beneath this one.
        if (!hasPassWord) {
            // 调离后台
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground restarts the five-mismatch allowance.
        count = 0;
        super.onResume();
    }
}
