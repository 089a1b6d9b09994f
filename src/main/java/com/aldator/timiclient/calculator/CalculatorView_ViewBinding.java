/*
 * Binds CalculatorView's fifteen keys (ten digits, dot, plus, minus, AC and OK) from its view tree
 * into its button fields, and clears them on unbind. Each lookup uses ButterKnife's required
 * variant, so the layout must contain every id with a Button view; otherwise construction throws
 * with a message naming the field. unbind nulls all fifteen fields and the stored target, so the
 * target's buttons become null and a second unbind throws IllegalStateException because the target
 * reference is already gone.
 */
package com.aldator.timiclient.calculator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class CalculatorView_ViewBinding<T extends CalculatorView> implements Unbinder {
  protected T target;

  @UiThread
  public CalculatorView_ViewBinding(T target, View source) {
    this.target = target;

    target.mNum0 = Utils.findRequiredViewAsType(source, R.id.btn_num0, "field 'mNum0'", Button.class);
    target.mNum1 = Utils.findRequiredViewAsType(source, R.id.btn_num1, "field 'mNum1'", Button.class);
    target.mNum2 = Utils.findRequiredViewAsType(source, R.id.btn_num2, "field 'mNum2'", Button.class);
    target.mNum3 = Utils.findRequiredViewAsType(source, R.id.btn_num3, "field 'mNum3'", Button.class);
    target.mNum4 = Utils.findRequiredViewAsType(source, R.id.btn_num4, "field 'mNum4'", Button.class);
    target.mNum5 = Utils.findRequiredViewAsType(source, R.id.btn_num5, "field 'mNum5'", Button.class);
    target.mNum6 = Utils.findRequiredViewAsType(source, R.id.btn_num6, "field 'mNum6'", Button.class);
    target.mNum7 = Utils.findRequiredViewAsType(source, R.id.btn_num7, "field 'mNum7'", Button.class);
    target.mNum8 = Utils.findRequiredViewAsType(source, R.id.btn_num8, "field 'mNum8'", Button.class);
    target.mNum9 = Utils.findRequiredViewAsType(source, R.id.btn_num9, "field 'mNum9'", Button.class);
    target.mDot = Utils.findRequiredViewAsType(source, R.id.btn_dot, "field 'mDot'", Button.class);
    target.mPlus = Utils.findRequiredViewAsType(source, R.id.btn_plus, "field 'mPlus'", Button.class);
    target.mMinus = Utils.findRequiredViewAsType(source, R.id.btn_minus, "field 'mMinus'", Button.class);
    target.mAc = Utils.findRequiredViewAsType(source, R.id.btn_ac, "field 'mAc'", Button.class);
    target.mOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNum0 = null;
    target.mNum1 = null;
    target.mNum2 = null;
    target.mNum3 = null;
    target.mNum4 = null;
    target.mNum5 = null;
    target.mNum6 = null;
    target.mNum7 = null;
    target.mNum8 = null;
    target.mNum9 = null;
    target.mDot = null;
    target.mPlus = null;
    target.mMinus = null;
    target.mAc = null;
    target.mOk = null;

    this.target = null;
  }
}
