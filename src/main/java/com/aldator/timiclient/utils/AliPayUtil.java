/*
 * Starts an Alipay SDK payment on a background thread and reports the outcome back on the
 * handler's thread. pay first checks that some app answers the alipays scheme, cuts a full URI
 * down to its encoded query, then runs PayTask.payV2 on a new thread so the calling thread is not
 * held while the SDK waits. The raw result map travels to handler in a Message, is wrapped in
 * PayResult, and its status decides whether a successful or failed PayEvent is posted to the
 * default EventBus and which toast is shown. The activity field is shared between pay and handler,
 * so the result is shown on the activity of the latest pay call.
 */
package com.aldator.timiclient.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.aldator.timiclient.wxapi.PayEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AliPayUtil {

    private static AliPayUtil instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * the activity field set by pay is still there when handler runs.
     */
    public static AliPayUtil getInstance() {
        if (instance == null) {
            instance = new AliPayUtil();
        }
        return instance;
    }

    private Activity activity;

    /**
     * 调用支付宝支付
     */
    public void pay(final Activity activity, String orderInfo) {
        this.activity = activity;
        if (!isAliPayInstalled(activity)) {
            Toast.makeText(activity, "请安装支付宝后再支付", Toast.LENGTH_LONG).show();
            return;
        }
        if (orderInfo.contains("://")){
            Uri uri = Uri.parse(orderInfo);
            orderInfo = uri.getEncodedQuery();
        }
        // Copied into a final local because the anonymous Runnable can only capture effectively
        // final variables, and orderInfo may have been reassigned above.
        final String finalOrderInfo = orderInfo;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(finalOrderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result goes through handler instead of being handled here because the toast
                // and event must not run on this worker thread; handler was created with no Looper
                // argument, so it runs on the looper of the thread that created this instance.
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void   handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (activity != null) {
                            EventBus.getDefault().post(new PayEvent(true));
                            Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (activity != null) {
                            EventBus.getDefault().post(new PayEvent(false));
                            // On any status other than 9000 the SDK memo text is toasted; it is
                            // null when the map had no memo key.
                            String memo = payResult.getMemo();
                            Toast.makeText(activity, memo, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the package manager whether any activity handles a view intent for the alipays URI; a
     * null component means nothing can open it, and pay stops with a toast.
     */
    public boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    /**
     * 支付宝支付结果
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Copies only the three known keys out of the SDK map and ignores any others; a null map
         * leaves all three fields null, which the handler treats as a failed payment.
         */
        public PayResult(Map<String, String> rawResult) {
            if (rawResult != null) {
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult.get(key);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }
    }
}
