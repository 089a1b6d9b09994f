/*
 * Shows the about screen with the app version and links to the agreement and privacy pages, and
 * hides support tools behind it. When the server config enables debug, a secret tap event on the
 * root view opens HiddenFunctionDialog. One choice leads to onDebugEvent, which packs app data
 * into a zip on a background task and uploads it. The other leads, through a confirmation dialog,
 * to doRepair, which backs up the databases, clears app data and closes every activity but the
 * main one. A long press on the grid copies an account name and opens WeChat.
 */
package com.aldator.timiclient.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.lanbelio.algorithm.compress.ZipUtils;
import com.lanbelio.debug.DebugInfo;
import com.lanbelio.debug.DebugUtils;
import com.lanbelio.feedback.CustService;
import com.lanbelio.io.IoUtils;
import com.lanbelio.view.SecretEvent;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.network.model.ResponseConfig;
import com.aldator.timiclient.screen.ActivityStack;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.FollowDialog;
import com.aldator.timiclient.ui.view.HiddenFunctionDialog;
import com.aldator.timiclient.utils.AppCacheCleaner;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.ExportBillBookUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Root view group that the secret tap event is attached to.
     */
    private ViewGroup mVg;
    private TextView mVerTv;
    private GridLayout mGridLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("关于我们");
        setContentView(R.layout.about);
        mVg = $(R.id.vg);
        mVerTv = $(R.id.textView2);
        mGridLayout = (GridLayout) $(R.id.about_gridlayout);


        $(R.id.tv_agree).setOnClickListener(this);
        $(R.id.tv_privacy).setOnClickListener(this);

        mVerTv.setText("Version " + TimiApplication.getAppVersionName());

        // The config is fetched for the current user each time the screen opens. The hidden tools
        // appear only if this request succeeds.
        BillApiClient.getInstance().getConfig(UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseConfig>() {
            @Override
            public void onSuccess(ResponseConfig response) {
                super.onSuccess(response);

                // Any non-empty value other than "0" enables debug, for example "1". Null, empty
                // and "0" keep the tools hidden.
                boolean isDebug = !TextUtils.isEmpty(response.debug) && !"0".equals(response.debug);
                if (isDebug) {
                    // The SecretEvent is bound to mVg and runs showHiddenDialog as its event. The
                    // format strings supply the tip text shown while tapping and after the event
                    // has fired.
                    new SecretEvent(TimiApplication.appContext, null, null,
                            1000,
                            3,
                            "You are now %d steps away from being a developer!",
                            null,
                            "No need, you are already a developer."
                    ).setTargetView(mVg).setEvent(new Runnable() {
                        @Override
                        public void run() {
                            showHiddenDialog();
                        }
                    }).setBeforeEventTipFmt("还有 %d 次将触发 debug 逻辑!")
                            .setAfterEventTip("我知道啦! 别点啦! ˋ﹏ˊ#")
                            .make();
                }
            }
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        mGridLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FollowDialog dialog = new FollowDialog(AboutActivity.this);
                dialog.setDialogEventListener(new FollowDialog.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        // The text is put on the clipboard before WeChat opens, so the user can
                        // paste it there.
                        copy("example_official");
                        /**
                         * 以下代码为启动微信跳转
                         */
                        Intent it = new Intent();
                        // Launches WeChat's main screen by explicit component, and NEW_TASK starts
                        // it in its own task. If no such activity exists, startActivity throws
                        // ActivityNotFoundException.
                        ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        it.setAction(Intent.ACTION_MAIN);
                        it.addCategory(Intent.CATEGORY_LAUNCHER);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setComponent(cn);
                        startActivity(it);
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    private void copy(String text) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * Copies selected app data into a timestamped folder in the private cache, zips it, uploads the
     * zip and then deletes it.
     */
    private void onDebugEvent() {
        // Uses the application context, and takes the parent of the files dir as the data root.
        // That directory holds the databases, files and shared_prefs entries filtered below.
        final Context context = TimiApplication.appContext;
        File appRootPath;
        {
            appRootPath = context.getFilesDir().getParentFile();
        }
        final File dataDir = appRootPath;
        // The dump folder is named after the package plus the current millis, for example p.12345
        // in the cache dir. The zip is written beside it as p.12345.zip.
        final File dumpDir = new File(context.getCacheDir(),
                context.getPackageName() + "." + Calendar.getInstance().getTimeInMillis());
        new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... params) {
                return packDebugInfo(params);
            }

            @Override
            protected void onPostExecute(File file) {
                uploadDump(file);
            }

            protected File packDebugInfo(Void... params) {
                try {
                    // Any leftover folder with the same name is removed first. So if mkdirs still
                    // returns false, creation failed and the method returns null without
                    // uploading.
                    ExportBillBookUtils.deleteRecursively(dumpDir);
                    if (dumpDir.mkdirs()) {
                        // The pretty-printed DebugInfo is written as overview.json at the top of
                        // the dump.
                        DebugInfo info = DebugUtils.dump();
                        String payload = new GsonBuilder().setPrettyPrinting().create().toJson(info);
                        IoUtils.write(new File(dumpDir, "overview.json"), payload);

                        // Only the listed top-level entries of the data directory are copied.
                        // listFiles returns null on an I/O error; the loop then throws into the
                        // catch and the method returns null.
                        File[] files = dataDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.equals("databases")
                                        || filename.equals("files")
                                        || filename.equals("shared_prefs")
                                        || filename.equals("overview.json")
                                        || filename.equals("repair");
                            }
                        });
                        // copy the app data into the dump; repair backups are removed once copied
                        for (File file : files) {
                            // Waiting on each process makes every copy finish before compression
                            // starts.
                            Runtime.getRuntime().exec(String.format("cp -Rf %s %s",
                                    file.getAbsolutePath(), dumpDir.getAbsolutePath() )).waitFor();
                            if(file.getName().equals("repair")){
                                Runtime.getRuntime().exec(String.format("rm -rf %s",
                                        file.getAbsoluteFile())).waitFor();
                            }
                        }

                        File zip = new File(dumpDir.getAbsolutePath() + ".zip");
                        ZipUtils.compress(dumpDir, zip);

                        // The unpacked folder is removed after compression, so only the zip
                        // remains until the upload ends.
                        ExportBillBookUtils.deleteRecursively(dumpDir);
                        return zip;
                    }
                } catch (Exception exp) {
                    // Any packing failure is only logged. Null then reaches uploadDump, which does
                    // nothing for it.
                    exp.printStackTrace();
                }
                return null;
            }

            protected void uploadDump(final File file) {
                super.onPostExecute(file);
                if (file != null) {
                    new RequestProgressDialog<>(BillApiClient.getInstance().uploadDebugFile(UserSession.getInstance().getUserId(), file.getAbsolutePath()),
                            new EmptyResultSubscriber<ResponseBase>()  {

                        @Override
                        public void onFinished(boolean success, ResponseBase response, Throwable th) {
                            super.onFinished(success, response, th);
                            showFeedbackDialog();
                            ExportBillBookUtils.deleteRecursively(file);
                        }
                    }, AboutActivity.this,
                        "正在分析问题...",
                        "神逻辑触发成功",
                        "网络不给力啊 @_@");
                }
            }
        }.execute();
    }

    private void doRepair() {
        // The toast is shown before the work starts, because the activities may be closed when it
        // ends.
        toast("正在修复，请重新启动。。。");
        final File dataRoot = TimiApplication.appContext.getFilesDir().getParentFile();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return repairInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onRepairFinished(result);
            }

            protected Boolean repairInBackground(Void... params) {
                try {
                    try {
                        // A short pause before the listing. An interruption is only logged and the
                        // repair continues.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    File[] files = dataRoot.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.equals("databases");
                        }
                    });

                    // Without a databases entry nothing is cleared, and the method still returns
                    // true.
                    if (0 < files.length) {
                        File file = files[0];
                        // back up the databases before clearing the app data
                        File repairDir = new File(dataRoot.getAbsolutePath(), "repair/" + System.currentTimeMillis());
                        // Data is cleared only when the backup folder was created. Otherwise
                        // nothing is cleared and the result is still true.
                        if (repairDir.mkdirs()) {
                            // The copy is waited for, so the backup is complete before the
                            // databases are cleared.
                            Runtime.getRuntime().exec(String.format("cp -Rf %s %s", file.getAbsolutePath(), repairDir.getAbsolutePath())).waitFor();
                            AppCacheCleaner.clearCache(getBaseContext());
                            AppCacheCleaner.clearDatabases(getBaseContext());
                            AppCacheCleaner.clearFiles(getBaseContext());
                            AppCacheCleaner.clearPrefs(getBaseContext());
                            AppCacheCleaner.clearLogs(getBaseContext());
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                } catch (Exception exp) {
                    // Any exception, including a null listing, turns into false and only the
                    // failure toast follows.
                    exp.printStackTrace();
                    return false;
                }
            }

            protected void onRepairFinished(final Boolean result) {
                if (result) {
                    // On success the user is sent back to the main activity by closing all the
                    // others.
                    ActivityStack.getInstance().popAllActiviryExceptMain(null);
                } else {
                    toast("修复失败请联系我们，正在重新关闭，请重新启动");
                }
            }
        }.execute();
    }

    /**
     * Public because the SecretEvent runnable calls it. Each choice dismisses the dialog before
     * starting its own flow.
     */
    public void showHiddenDialog() {
        HiddenFunctionDialog hiddenFunctionDialog = new HiddenFunctionDialog(this);
        hiddenFunctionDialog.setHiddenFunctionCallBack(new HiddenFunctionDialog.HiddenFunctionCallBack() {
            @Override
            public void repair(Dialog dialog) {
                dialog.dismiss();
                showRepairDialog();
            }

            @Override
            public void upload(Dialog dialog) {
                dialog.dismiss();
                onDebugEvent();
            }
        });

        hiddenFunctionDialog.show();
    }

    /**
     * Clearing cannot be undone, so doRepair runs only after the user presses the confirm button
     * of this two-button dialog.
     */
    private void showRepairDialog() {
        DialogUtils.createTwoButtonDialog(this,
                "提示", "您还有未上传数据，请确认一定要清空么？",
                "稍后再说", "确认清空", new DialogUtils.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        doRepair();
                    }
                }).show();
    }

    /**
     * Offered after every upload attempt. Confirming opens the customer-service feedback screen
     * with a prefilled message saying the data was uploaded.
     */
    private void showFeedbackDialog() {

        DialogUtils.createTwoButtonDialog(this, "提示",
                "提醒在线客服", "取消", "确认", new DialogUtils.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        CustService.getInstance(TimiApplication.getInstance()).openFeedback("feedback",
                                "我已将数据上传成功，请帮忙查看",
                                null,
                                null,
                                null);
                    }
                }).show();
    }

    public static void startActivity(Context context) {
        Intent in = new Intent(context, AboutActivity.class);
        context.startActivity(in);
    }

    @Override
    public void onClick(View v) {
        // Both texts open fixed web pages through UrlRouter; other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_agree:
                UrlRouter.open(this, "https://www.app.example/static/protocol.html");
                break;
            case R.id.tv_privacy:
                UrlRouter.open(this, "https://www.app.example/mobile/privacy/speed.html");
                break;
            default:
                break;
        }
    }
}
