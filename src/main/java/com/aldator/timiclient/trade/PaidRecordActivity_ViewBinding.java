/*
 * Looks up the list and empty-state views of a PaidRecordActivity by id into its fields, throwing
 * if either is missing or of another type. unbind nulls them and may run only once per binding.
 */
package com.aldator.timiclient.trade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class PaidRecordActivity_ViewBinding<T extends PaidRecordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PaidRecordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tv_empty'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_empty = null;
    target.recyclerView = null;

    this.target = null;
  }
}
