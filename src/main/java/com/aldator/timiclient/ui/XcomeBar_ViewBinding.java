/*
 * Fills XcomeBar's four view fields from the inflated layout and clears them again on unbind. Each
 * lookup is required and typed, so a missing id, or a tv_top or tv_bottom that is not a TextView,
 * fails at construction rather than later. After unbind the fields are null, and a second unbind
 * throws.
 */
package com.aldator.timiclient.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class XcomeBar_ViewBinding<T extends XcomeBar> implements Unbinder {
  protected T target;

  @UiThread
  public XcomeBar_ViewBinding(T target, View source) {
    this.target = target;

    target.mTopTv = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'mTopTv'", TextView.class);
    target.mTopCursorView = Utils.findRequiredView(source, R.id.view_top_cursor, "field 'mTopCursorView'");
    target.mOuterView = Utils.findRequiredView(source, R.id.view_outer, "field 'mOuterView'");
    target.mBottomTv = Utils.findRequiredViewAsType(source, R.id.tv_bottom, "field 'mBottomTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.mTopTv = null;
    target.mTopCursorView = null;
    target.mOuterView = null;
    target.mBottomTv = null;


    this.target = null;
  }
}
