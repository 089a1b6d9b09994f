package com.aldator.timiclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldator.timiclient.R;

/**
 * Dialog 的工厂类
 */
public class DialogUtils {

    /**
     * 事件的回调接口
     */
    public interface DialogEventListener {
        /**
         * 确定按钮的监听事件
         */
        void onConfirm();
    }

    /**
     * 关注微信公众号的Dialog,如果传入的标题和内容和关注的按钮有值时会自动代替默认值
     *
     * @param title        标题
     * @param content      内容
     * @param follow       关注的按钮文字
     */
    public static  Dialog createFollowDialog(Context context, String title, String content, String follow, final DialogEventListener eventListner) {
        // Builds a follow dialog. Null or empty texts keep the layout's default strings.
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_follow);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvFollow = (TextView) dialog.findViewById(R.id.tv_follow);
        // Back and outside touches cannot close it, so only the follow button dismisses it.
        dialog.setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        if (!TextUtils.isEmpty(follow)) {
            tvFollow.setText(follow);
        }
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismissal. A null listener just closes the dialog.
                if (eventListner != null) {
                    eventListner.onConfirm();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * 两个按钮的的Dialog
     *
     * @param context      上下文
     * @param title        标题
     * @param message      消息
     * @param cancel       取消的文字
     * @param sure         确定的文字
     * @param eventListener 事件回调
     * @return Dialog对象
     */
    public static Dialog createTwoButtonDialog(Context context, String title, String message, String cancel, String sure, final DialogEventListener eventListener) {
        // Builds a confirm/cancel dialog. Null or empty texts keep the layout's default strings.
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_layout_two_activity);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        Button btCancel = (Button) dialog.findViewById(R.id.two_bt_cancel);
        Button btSure = (Button) dialog.findViewById(R.id.two_bt_sure);
        // Turned back to true before returning, so this dialog ends up cancelable.
        dialog.setCancelable(false);
        if(!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        if (cancel != null) {
            if (!TextUtils.isEmpty(cancel)) {
                btCancel.setText(cancel);
            }
        }
        if (sure != null) {
            if (!TextUtils.isEmpty(sure)) {
                btSure.setText(sure);
            }
        }
        //取消的点击事件
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel never calls the listener.
                dialog.dismiss();
            }
        });
        //确定的点击事件
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onConfirm();
                }
                dialog.dismiss();
            }
        });
        // Back or an outside touch now closes the dialog without calling onConfirm.
        dialog.setCancelable(true);
        return dialog;
    }

}
