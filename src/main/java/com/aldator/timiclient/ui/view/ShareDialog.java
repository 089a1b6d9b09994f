/*
 * Shows a full-screen, untitled dialog whose share panel slides up from below when it is created
 * and slides back down before it closes. onCreate routes the outside area, four share buttons and
 * the cancel button to onClick. onClick calls the ShareListener set through addShareListener, if
 * there is one, and then calls dismiss. dismiss animates the panel out and closes the window after
 * a delay. Both methods check the dismissing flag, so nothing can restart the exit while it runs.
 */
package com.aldator.timiclient.ui.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.AppUtils;

/**
 * 可做动画的分享框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    protected View rootView;
    /**
     * Set from the start of the exit animation until the delayed real dismiss has run; while it is
     * set, further dismiss calls and clicks are ignored.
     */
    private boolean dismissing;

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * rootView 高度
     */
    int rootViewHeight;
    /**
     * 窗口高度
     */
    int winHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and background are set before super.onCreate and setContentView,
        // because a window feature has to be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        rootView = findViewById(R.id.share_root_view);
        findViewById(R.id.share_outside).setOnClickListener(this);
        findViewById(R.id.ib_wechat).setOnClickListener(this);
        findViewById(R.id.ib_wechatmoments).setOnClickListener(this);
        findViewById(R.id.ib_sinaweibo).setOnClickListener(this);
        findViewById(R.id.ib_qzone).setOnClickListener(this);
        findViewById(R.id.bn_cancel).setOnClickListener(this);

        initFullScreen();
        // The panel is measured in a posted runnable because it has not been laid out yet here,
        // and getHeight would return 0. For a 400 px panel the animation moves it from 400 to 0
        // over 300 ms.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                winHeight = AppUtils.getScreenHeight();
                rootViewHeight = rootView.getHeight();
                ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, rootViewHeight, 0).setDuration(300).start();
            }
        });
    }

    protected void initFullScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置 对话框 充满屏幕
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        if (dismissing) return;
        dismissing = true;
        ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, 0, rootViewHeight).setDuration(300).start();
        // The real close waits 500 ms, longer than the 300 ms slide, so the panel is off-screen
        // before the window goes. Clearing the flag afterwards lets the dialog be shown and
        // dismissed again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ShareDialog.super.dismiss();
                dismissing = false;
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // A tap during the exit animation would otherwise fire a share callback a second time.
        if (dismissing) return;
        switch (v.getId()) {
            case R.id.share_outside:
            case R.id.bn_cancel:
                dismiss();
                break;
            case R.id.ib_wechat:
                if (listener != null) {
                    listener.share2Wechat();
                }
                dismiss();
                break;
            case R.id.ib_wechatmoments:
                if (listener != null) {
                    listener.share2Wechatmoments();
                }
                dismiss();
                break;
            case R.id.ib_sinaweibo:
                if (listener != null) {
                    listener.share2Weibo();
                }
                dismiss();
                break;
            case R.id.ib_qzone:
                if (listener != null) {
                    listener.share2QQ();
                }
                dismiss();
                break;
        }
    }

    protected ShareListener listener;

    public void addShareListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        void share2Wechat();

        void share2Wechatmoments();

        void share2Weibo();

        void share2QQ();
    }
}
