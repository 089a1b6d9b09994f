/*
 * Wires the three TextViews of AddBookDialog.ViewHolder from an inflated currency row. The
 * constructor looks each one up by id, failing if any is missing, and unbind clears them. The ids
 * cross over: currencyTv comes from R.id.abbrTv and exchangeRateTv from R.id.currencyTv, matching
 * the holder's annotations.
 */
package com.aldator.timiclient.drawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class AddBookDialog$ViewHolder_ViewBinding<T extends AddBookDialog.ViewHolder> implements Unbinder {
	protected T target;

	@UiThread
	public AddBookDialog$ViewHolder_ViewBinding(T target, View source) {
		this.target = target;

		target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
		target.currencyTv = Utils.findRequiredViewAsType(source, R.id.abbrTv, "field 'currencyTv'", TextView.class);
		target.exchangeRateTv = Utils.findRequiredViewAsType(source, R.id.currencyTv, "field 'exchangeRateTv'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind finds target null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.nameTv = null;
		target.currencyTv = null;
		target.exchangeRateTv = null;

		this.target = null;
	}
}
