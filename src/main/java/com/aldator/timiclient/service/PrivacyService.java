/*
 * Shows a full-screen consent dialog that links to the privacy policy and the user agreement.
 * Acceptance is remembered as the int preference privacy_show_flag set to 1. Until that flag is
 * set, showPrivacyDialog builds the dialog and reports the user's choice through OnShowListener;
 * once it is set, onAgree is called at once. buildMessageText reads the activity and messageView
 * fields, so those fields are filled just before it runs and cleared right after.
 */
package com.aldator.timiclient.service;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.ui.view.PrivacyLinkSpan;

public class PrivacyService {
    private static PrivacyService instance;
    public static PrivacyService getInstance(){
        if (instance==null){
            instance=new PrivacyService();
        }
        return instance;
    }

    private Activity activity;

    public boolean isPrivacyAccepted(){
        // True only when the stored flag equals 1.
        return PrefsManager.getInstance().getIntPref("privacy_show_flag")==1;
    }

    public void showPrivacyDialog(Activity activity,final OnShowListener listener){
        // No dialog appears without a listener or activity, or once consent is stored. A non-null
        // listener then gets onAgree right away, even when the activity is null.
        if(listener == null || activity == null || 1==PrefsManager.getInstance().getIntPref("privacy_show_flag")){
            if(listener != null){
                listener.onAgree();
            }
            return;
        }
        this.activity = activity;
        final Dialog dialog=new Dialog(activity,R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_privacy_msg);
        // A transparent background and a size of -1 (MATCH_PARENT) in both directions let the
        // layout fill the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1,-1);

        TextView tv_cancel = (TextView) dialog.findViewById(R.id.two_bt_cancel);
        TextView tv_sure = (TextView) dialog.findViewById(R.id.two_bt_sure);
        messageView = (TextView) dialog.findViewById(R.id.tv_message);
        // Not cancelable, so the user must press one of the two buttons.
        dialog.setCancelable(false);

        buildMessageText();
        // Cleared after the text is built, so the service keeps no reference to the activity or
        // view once the dialog is set up.
        this.activity = null;
        messageView = null;

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting leaves the flag unset, so the dialog appears again on the next call.
                listener.onReject();
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAgree();
                // The flag is saved only after onAgree returns.
                PrefsManager.getInstance().setIntPref("privacy_show_flag",1);
            }
        });
        dialog.show();
    }

    private TextView messageView;
    private void buildMessageText() {
        SpannableString spannableContent1 = new SpannableString("我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您认真阅读");
        SpannableString spannableString0 = new SpannableString("《隐私政策》");
        SpannableString spannableString1 = new SpannableString("《用户协议》");

        SpannableString spannableString2 = new SpannableString("的全部内容，同意并接受全部条款后开始使用我们的产品和服务，我们会严格按照政策内容使用和保护您的个人信息，感谢您的信任。");
        // Each span receives the activity, so activity must be set before this method runs.
        PrivacyLinkSpan clickableSpan0 = new PrivacyLinkSpan("《隐私政策》",activity,"https://www.app.example/mobile/privacy/speed.html");
        PrivacyLinkSpan clickableSpan1 = new PrivacyLinkSpan("《用户协议》",activity,"https://www.app.example/static/protocol.html");
        spannableString0.setSpan(clickableSpan0, 0, "《隐私政策》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(clickableSpan1, 0, "《用户协议》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        messageView.setText("");
        messageView.append(spannableContent1);
        // The agreement link is appended before the policy link, the reverse of the order in which
        // the spans were built.
        messageView.append(spannableString1);
        messageView.append(" 和 ");
        messageView.append(spannableString0);
        messageView.append(spannableString2);
        // LinkMovementMethod makes the spans respond to taps; long-click is turned off.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setLongClickable(false);
    }


    public interface OnShowListener{
        public void onReject();
        public void onAgree();
    }
}
