/*
 * Assigns the ten bound view fields of a KeepActivity from its inflated view tree and clears them
 * again on unbind. It attaches no listeners; KeepActivity registers its own in onCreate.
 */
package com.aldator.timiclient.trade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class KeepActivity_ViewBinding<T extends KeepActivity> implements Unbinder {
  protected T target;

  @UiThread
  public KeepActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view is not of the requested
    // type, so a layout lacking any of these ten ids fails at bind time rather than later with a
    // null field.
    target.mHeadVg = Utils.findRequiredViewAsType(source, R.id.vg_head, "field 'mHeadVg'", ViewGroup.class);
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mHeadIv'", ImageView.class);
    target.mBottomVg = Utils.findRequiredViewAsType(source, R.id.vg_bottom, "field 'mBottomVg'", ViewGroup.class);
    target.mOkBtn = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mOkBtn'", Button.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancelBtn'", Button.class);
    target.mBudgetBookTv = Utils.findRequiredViewAsType(source, R.id.tv_budget_book, "field 'mBudgetBookTv'", TextView.class);
    target.mBudgetVg = Utils.findRequiredViewAsType(source, R.id.vg_budget, "field 'mBudgetVg'", ViewGroup.class);
    target.mBudgetEt = Utils.findRequiredViewAsType(source, R.id.et_budget, "field 'mBudgetEt'", EditText.class);
    target.mBudgetOkBtn = Utils.findRequiredViewAsType(source, R.id.btn_budget_ok, "field 'mBudgetOkBtn'", Button.class);
    target.mBudgetCancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_budget_cancel, "field 'mBudgetCancelBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // From here on, any KeepActivity code that reads these fields, including an animJoin callback
    // still waiting to run, sees null.
    target.mHeadVg = null;
    target.mHeadIv = null;
    target.mBottomVg = null;
    target.mOkBtn = null;
    target.mCancelBtn = null;
    target.mBudgetBookTv = null;
    target.mBudgetVg = null;
    target.mBudgetEt = null;
    target.mBudgetOkBtn = null;
    target.mBudgetCancelBtn = null;

    this.target = null;
  }
}
