/*
 * Binds the four views of one category-budget row into the holder's public fields and clears them
 * again on unbind. The constructor looks up each view by id and type in the row's view tree, and
 * ButterKnife's required lookup throws if one is missing. unbind nulls the fields and the stored
 * target, so a second unbind throws IllegalStateException.
 */
package com.aldator.timiclient.budget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class SetCategoryBudgetActivity$ViewHolder_ViewBinding<T extends SetCategoryBudgetActivity.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SetCategoryBudgetActivity$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.icoIv = Utils.findRequiredViewAsType(source, R.id.iv_ico, "field 'icoIv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", TextView.class);
    target.budgetTv = Utils.findRequiredViewAsType(source, R.id.tv_budget, "field 'budgetTv'", TextView.class);
    target.mIv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'mIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icoIv = null;
    target.nameTv = null;
    target.budgetTv = null;
    target.mIv = null;

    this.target = null;
  }
}
