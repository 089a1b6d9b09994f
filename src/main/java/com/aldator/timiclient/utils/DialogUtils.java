/*
 * Builds and shows the app's dialogs, toasts and loading indicator. The create methods put fixed
 * layouts into a Dialog with DialogStyle, replace the layout texts only with non-empty arguments
 * and return the dialog unshown, and showPermissionSettingDialog builds on createTwoButtonDialog
 * to open the app's system settings page. The show methods keep the current progress, input and
 * prompt dialogs in static fields so the matching dismiss method can close them later. Each show
 * call replaces the stored dialog of its kind, so a dismiss method reaches only the most recent
 * one.
 */
package com.aldator.timiclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_follow);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvFollow = (TextView) dialog.findViewById(R.id.tv_follow);
        // Not cancelable, so the back key cannot close it; only the follow button does, after
        // calling the listener.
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
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_layout_two_activity);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        Button btCancel = (Button) dialog.findViewById(R.id.two_bt_cancel);
        Button btSure = (Button) dialog.findViewById(R.id.two_bt_sure);
        dialog.setCancelable(false);
        if(!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        // Null or empty cancel and sure texts leave the layout's own button labels.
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
                dialog.dismiss();
            }
        });
        //确定的点击事件
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener the confirm button just closes the dialog, like cancel.
                if (eventListener != null) {
                    eventListener.onConfirm();
                }
                dialog.dismiss();
            }
        });
        // Overrides the setCancelable(false) above, so the returned dialog can be closed with the
        // back key, which dismisses it without calling the listener.
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Shown when a permission was denied for good: names the permissions and leads to the app's
     * system settings page.
     */
    public static void showPermissionSettingDialog(final Context context, String permissions) {
        DialogUtils.createTwoButtonDialog(context, "权限申请",
                String.format("您已禁止「%s」权限，请到系统设置中开启后再试", permissions), "取消", "去设置",
                new DialogUtils.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        // Opens the details page for this package; FLAG_ACTIVITY_NEW_TASK is
                        // needed because context may not be an Activity, and starting an activity
                        // from a non-Activity context requires it.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }).show();
    }

	private static ProgressDialog progressDialog;
	private static Dialog inputDialog;
	private static Dialog promptDialog;

	/**
	 * show a progress dialog
	 * 
	 * @param message
	 *            message show in the dialog
	 */
	public static void showLoading(Context context, String message) {
		// A loading dialog that is already showing is closed first so two are never stacked.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		final Context final_context = context;
		// Creation is deferred to a runnable posted on the calling thread's looper, so
		// dismissLoading only reaches the new dialog once that runnable has run.
		new Handler().post(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(final_context);
				if (StringUtils.isEmpty(message) || message.trim() == null)
					progressDialog.setMessage("");
				else {
					progressDialog.setMessage(message);
				}

				progressDialog.show();
				// Touching outside does not close it, but the back key does.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(true);
			}
		});
	}

	/**
	 * dismiss the progress dialog
	 */
	public static void dismissLoading() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 弹出提示框
	 * 
	 * @param context
	 *            Context
	 * @param text
	 *            要提示的内容
	 */
	public static void showAlert(Context context, String text) {
		String details = text;
		// Null or empty text becomes an empty message; any exception thrown while building or
		// showing the alert is printed and not passed on.
		if (TextUtils.isEmpty(text)) {
			details = "";
		}
		try {
			new AlertDialog.Builder(context).setMessage(details)
					.setNegativeButton("", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showToast(Context context,String message) {
		// Duration 0 is Toast.LENGTH_SHORT; the int overload below takes a string resource id.
		Toast.makeText(context, message,0).show();
	}
	public static void showToast(Context context,int message) {
		Toast.makeText(context, message,0).show();
	}

	/**
	 * The caller supplies an inflated view that holds the ids used below and one listener that
	 * handles both the ok and cancel clicks; the method wires them, raises the keyboard and wraps
	 * the view in a new dialog stored for dismissInputDialog.
	 */
	public static void showInputDialog(View.OnClickListener listener,
			Context context, View view, int imgId, String typeName,
			Integer max) {

		// 初始化组件, 绑定事件
		view.findViewById(R.id.bt_ok).setOnClickListener(listener);
		view.findViewById(R.id.bt_cancle).setOnClickListener(listener);

		TextView textView = (TextView) view.findViewById(R.id.tv_typeName);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_type);

		// An imgId of zero or less and an empty typeName keep the layout's own image and text.
		if (imgId > 0)
			imageView.setBackgroundResource(imgId);
		if (!TextUtils.isEmpty(typeName))
			textView.setText(typeName);
		
		// 设置输入长度并弹出键盘
		EditText mEditText = (EditText) view.findViewById(R.id.et_input);
		// max is unboxed here, so it must not be null; a positive value caps the input length,
		// zero or less leaves it unlimited.
		if (max > 0)
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					max) });
		mEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 1);
		inputManager.toggleSoftInput(2, 1);

		inputDialog = new Dialog(context, R.style.custom_window_dialog);
		// A view can have only one parent, so a view reused from an earlier dialog is detached
		// first; adding it while still attached would throw IllegalStateException.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		inputDialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputDialog.setCanceledOnTouchOutside(false);

		inputDialog.show();
	}

	public static void dismissInputDialog() {
		if (null != inputDialog && inputDialog.isShowing()) {
			// cancel runs any cancel listener and then dismisses; clearing the field makes later
			// dismiss calls do nothing until the next show.
			inputDialog.cancel();
			inputDialog = null;
		}
	}


	public static void showPromptDialog(View.OnClickListener listener,
			Context context, View view, String promptMessage) {
		// 初始化组件, 绑定事件
		view.findViewById(R.id.bt_ok_0).setOnClickListener(listener);
		view.findViewById(R.id.bt_cancle_0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cancel button always closes the prompt itself; only the ok button
						// goes to the caller's listener.
						DialogUtils.dismissPromptDialog();
					}
				});

		TextView textView = (TextView) view
				.findViewById(R.id.tv_prompt_content);
		textView.setText(promptMessage);
		promptDialog = new Dialog(context, R.style.custom_window_dialog);
		promptDialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		promptDialog.show();
	}

	public static void dismissPromptDialog() {
		if (null != promptDialog && promptDialog.isShowing()) {
			promptDialog.cancel();
			promptDialog = null;
		}
	}
}
