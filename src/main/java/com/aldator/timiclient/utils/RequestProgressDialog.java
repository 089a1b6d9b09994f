/*
 * Ties an Rx request to a modal progress dialog. The constructor shows the dialog, and the request
 * is subscribed only once the dialog is on screen. The inner subscriber forwards each event to the
 * caller's ResultSubscriber and records a message in lastMessage. When the request finishes, the
 * dialog is dismissed and the dismiss listener shows that message as a toast, or as a dialog
 * leading to FaqAndFeedbackActivity for the network-settings text. Cancelling unsubscribes, then
 * reports an empty error and an unsuccessful finish to the callback.
 */
package com.aldator.timiclient.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.aldator.timiclient.callback.ResultSubscriber;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;

import rx.Observable;
import rx.Subscription;

public class RequestProgressDialog<T> {
	private Subscription subscription;
	/**
	 * Written by the inner subscriber and read by the dismiss listener; it stays null if neither
	 * onSuccess nor onErrorMessage ran, and then nothing is shown.
	 */
	private String lastMessage;

	public RequestProgressDialog(Observable<T> requestObservable,
								 final ResultSubscriber<T> callback,
								 final Context context,
								 String requestMessage,
								 final String successMessage,
								 final String failMessage) {
		// Defaults cancelable to true, so the back key can cancel the request.
		this(requestObservable, callback, context, requestMessage, successMessage, failMessage, true);
	}

	public RequestProgressDialog(final Observable<T> requestObservable,
								 final ResultSubscriber<T> callback,
								 final Context context,
								 String requestMessage,
								 final String successMessage,
								 final String failMessage,
								 boolean cancelable) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		// Touches outside the dialog never dismiss it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(requestMessage);
		progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				//	请求开始
				subscription = requestObservable.subscribe(new ResultSubscriber<T>(){
					
					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onSuccess(T result) {
						lastMessage = successMessage;
						callback.onSuccess(result);
					}

					@Override
					public void onErrorMessage(String error) {
						// An empty error falls back to failMessage: onErrorMessage("") shows
						// failMessage, while a non-empty server text is shown as is. The callback
						// always receives the original value.
						if(!TextUtils.isEmpty(error)) {
							lastMessage = error;
						}
						else {
							lastMessage = failMessage;
						}
						
						callback.onErrorMessage(error);
					}
					
					@Override
					public void onFinished(boolean success,T result, Throwable e) {
			    		//请求完成
		    			if(progressDialog != null && progressDialog.isShowing()) {
		    				// Dismissing here fires the dismiss listener, which then shows
		    				// lastMessage.
		    				progressDialog.dismiss();
		    			}
		    			
		    			callback.onFinished(success, result, e);				
					}					
				});
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//	取消请求
				subscription.unsubscribe();
				try{
					// Guarded so that an exception thrown by the caller's error handler does not
					// stop the onFinished call below.
					callback.onErrorMessage("");
				}
				catch (Exception e){
					e.printStackTrace();
				}
				callback.onFinished(false,null , new RuntimeException(""));
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!TextUtils.isEmpty(lastMessage)) {
					// The match is an exact string comparison, so only this exact text opens the
					// follow-up dialog instead of a toast.
					if(lastMessage.equals("请检查你的网络设置")) {
						DialogUtils.createFollowDialog(context,"","您尚未开启网络权限，点击查看开启方法","",new DialogUtils.DialogEventListener() {
							@Override
							public void onConfirm() {
								FaqAndFeedbackActivity.invoke(context,true);
							}
						}).show();
					}
					else {
						// Any other message is shown as a toast for 1000 ms.
						ToastUtils.showToast(context,lastMessage,1000L);
					}
				}
				
			}
		});
		progressDialog.show();
	}
}
