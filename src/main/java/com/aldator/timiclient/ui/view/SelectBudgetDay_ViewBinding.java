/*
 * ButterKnife binding for SelectBudgetDay: the constructor looks up the required RecyclerView by
 * id and stores it in mRv, and unbind clears that field and the target.
 */
package com.aldator.timiclient.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class SelectBudgetDay_ViewBinding<T extends SelectBudgetDay> implements Unbinder {
	protected T target;

	@UiThread
	public SelectBudgetDay_ViewBinding(T target, View source) {
		this.target = target;

		target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind finds target null and throws, so the bindings are released only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mRv = null;

		this.target = null;
	}
}
