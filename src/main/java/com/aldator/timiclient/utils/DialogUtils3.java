package com.aldator.timiclient.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldator.timiclient.R;

public class DialogUtils3 {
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
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		final Context final_context = context;
		new Handler().post(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(final_context);
				if (StringUtils.isEmpty(message) || message.trim() == null)
					progressDialog.setMessage("");
				else {
					progressDialog.setMessage(message);
				}

				progressDialog.show();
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
		Toast.makeText(context, message,0).show();
	}
	public static void showToast(Context context,int message) {
		Toast.makeText(context, message,0).show();
	}

	public static void showInputDialog(View.OnClickListener listener,
			Context context, View view, int imgId, String typeName,
			Integer max) {

		// 初始化组件, 绑定事件
		view.findViewById(R.id.bt_ok).setOnClickListener(listener);
		view.findViewById(R.id.bt_cancle).setOnClickListener(listener);

		TextView textView = (TextView) view.findViewById(R.id.tv_typeName);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_type);

		if (imgId > 0)
			imageView.setBackgroundResource(imgId);
		if (!TextUtils.isEmpty(typeName))
			textView.setText(typeName);
		
		// 设置输入长度并弹出键盘
		EditText mEditText = (EditText) view.findViewById(R.id.et_input);
		if (max > 0)
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					max) });
		mEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 1);
		inputManager.toggleSoftInput(2, 1);

		inputDialog = new Dialog(context, R.style.custom_window_dialog);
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
						DialogUtils3.dismissPromptDialog();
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
