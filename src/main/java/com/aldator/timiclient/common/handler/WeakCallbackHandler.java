/*
 * Forwards each message to a callback that is held only through a weak reference, so the handler
 * does not keep the callback alive; once the callback is collected, messages are dropped.
 */
package com.aldator.timiclient.common.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler<T extends Handler.Callback> extends Handler {
	private WeakReference callbackRef;

	public WeakCallbackHandler(T callback) {
		this.callbackRef = new WeakReference(callback);
	}

	@Override
	public void handleMessage(final Message msg) {
		final Handler.Callback callback = (Handler.Callback) this.callbackRef.get();
		if (callback != null) {
			callback.handleMessage(msg);
		}
	}
}
