/*
 * A full-screen, untitled share sheet that slides its content panel up from below when it opens
 * and back down when it closes. It forwards button taps to a single ShareListener set through
 * addShareListener. onCreate wires every button and the outside area to onClick, then posts the
 * entry animation so that the panel's measured height is known. The dismissing flag is shared by
 * dismiss and onClick, and it blocks further taps and repeated dismiss calls until the delayed
 * real dismissal has run.
 */
package com.aldator.timiclient.dailyBill;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanbelio.android.PackageUtils;
import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.AppUtils;

public class NewShareDialog extends Dialog implements View.OnClickListener{

    protected ShareListener listener;
    protected View rootView;
    /**
     * rootViewHeight is the panel height measured after layout; it is the off-screen offset where
     * the slide starts on entry and ends on exit.
     */
    int rootViewHeight, winHeight;
    /**
     * True from the start of the exit animation until the real dismiss runs 500 ms later.
     */
    private boolean dismissing;
    public NewShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so the title is removed
        // before super.onCreate and setContentView; the transparent background leaves only the
        // layout visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_share);
        rootView = findViewById(R.id.share_root_view);
        findViewById(R.id.share_outside).setOnClickListener(this);
        findViewById(R.id.ib_wechat).setOnClickListener(this);
        findViewById(R.id.ib_wechatmoments).setOnClickListener(this);
        findViewById(R.id.ib_sinaweibo).setOnClickListener(this);
        findViewById(R.id.ib_save_to_native).setOnClickListener(this);
        findViewById(R.id.ib_qzone).setOnClickListener(this);
        findViewById(R.id.bn_cancel).setOnClickListener(this);
        initFullScreen();
        // Posting defers the read until after layout, so getHeight returns the real height; read
        // earlier it would be 0 and the panel would not start off-screen. The panel then moves
        // from rootViewHeight to 0 over 300 ms.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                winHeight = AppUtils.getScreenHeight();
                rootViewHeight = rootView.getHeight();
                ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y,rootViewHeight, 0f).setDuration(300).start();
            }
        });
    }

    /**
     * Stretches the window to match its parent in both directions, so the outside view covering
     * the rest of the screen can receive taps.
     */
    protected void initFullScreen()
    {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        if (dismissing) return;
        dismissing = true;
        ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y,0f, rootViewHeight).setDuration(300).start();
        // new Handler() binds to the calling thread's looper, which is the UI thread for dialog
        // calls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NewShareDialog.super.dismiss();
                dismissing = false;
            }
        },500);

    }

    @Override
    public void onClick(View v) {
        // Taps during the exit animation are ignored.
        if (dismissing) return;
        switch (v.getId()){
            case R.id.share_outside:
                dismiss();
                break;
            case  R.id.ib_qzone:
                // Without a listener the dialog just closes. If the target app's package is not
                // installed, a toast is shown instead of calling the listener, and the dialog
                // closes either way.
                if (listener != null) {
                    if(PackageUtils.isPackageInstalled("com.tencent.mobileqq")){
                        listener.share2QQ();
                    }else{
                        Toast.makeText(getContext(),"没有安装QQ",Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
                break;
            case R.id.ib_wechat:
                if (listener != null) {
                    if(PackageUtils.isPackageInstalled("com.tencent.mm")){
                        listener.share2Wechat();
                    }else {
                        Toast.makeText(getContext(),"没有安装微信",Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
                break;
            case R.id.ib_wechatmoments:
                if (listener != null) {
                    if(PackageUtils.isPackageInstalled("com.tencent.mm")){
                        listener.share2Wechatmoments();
                    }else {
                        Toast.makeText(getContext(),"没有安装微信",Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
                break;
            // Saving locally needs no package check.
            case R.id.ib_save_to_native:
                if (listener != null) {
                    listener.save2Native();
                }
                dismiss();
                break;
            case R.id.ib_sinaweibo:
                if (listener != null) {
                    if(PackageUtils.isPackageInstalled("com.sina.weibo")){
                        listener.share2Weibo();
                    }else {
                        Toast.makeText(getContext(),"没有安装微博",Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
                break;
            case R.id.bn_cancel:
                dismiss();
                break;
            default:
                break;
        }

    }
    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void addShareListener(ShareListener listener){
        this.listener=listener;
    }
    public interface ShareListener {
        void share2Wechat();
        void share2Wechatmoments();
        void save2Native();
        void share2Weibo();
        void share2QQ();
    }

}
