/*
 * Binds the activity's RecyclerView, found by R.id.rv in the source view, into its mRv field and
 * clears it on unbind. The target reference is dropped after the first unbind, so calling unbind
 * twice throws IllegalStateException.
 */
package com.aldator.timiclient.budget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class SetCategoryBudgetActivity_ViewBinding<T extends SetCategoryBudgetActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SetCategoryBudgetActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRv = null;

    this.target = null;
  }
}
