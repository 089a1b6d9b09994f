/*
 * Binds the intro text view of a PaidResultActivity and routes clicks on the pay-back view to
 * onViewClicked through a debounced listener. unbind nulls the field, detaches the listener and
 * may be called only once per binding.
 */
package com.aldator.timiclient.trade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class PaidResultActivity_ViewBinding<T extends PaidResultActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind can remove the listener from this same view.
   */
  private View viewPayBack;

  @UiThread
  public PaidResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tvIntro'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_pay_back, "method 'onViewClicked'");
    viewPayBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The target handler takes no argument, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvIntro = null;

    viewPayBack.setOnClickListener(null);
    viewPayBack = null;

    this.target = null;
  }
}
