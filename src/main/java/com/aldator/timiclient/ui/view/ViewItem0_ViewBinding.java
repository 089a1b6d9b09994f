/*
 * Fills ViewItem0's four public view fields from the views with matching ids under a source view,
 * and clears them again on unbind.
 */
package com.aldator.timiclient.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class ViewItem0_ViewBinding<T extends ViewItem0> implements Unbinder {
   protected T target;

   @UiThread
   public ViewItem0_ViewBinding(T target, View source) {
      this.target = target;

      // Each lookup throws, naming the field, if the id is absent or the view has another type, so
      // a layout without all four views fails at construction.
      target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
      target.leftTv = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'leftTv'", TextView.class);
      target.rb = Utils.findRequiredViewAsType(source, R.id.rb, "field 'rb'", RoundBar.class);
      target.rightTv = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'rightTv'", TextView.class);
   }

   @CallSuper
   @Override
   public void unbind() {
      T target = this.target;
      // Because target is nulled at the end of the first unbind, a second call throws instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iv = null;
      target.leftTv = null;
      target.rb = null;
      target.rightTv = null;

      this.target = null;
   }
}
