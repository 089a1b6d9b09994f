/*
 * Binds HiddenFunctionDialog's two panel fields and wires four clickable views to its info,
 * repair, upload and contetn methods, all looked up from a source view. The constructor fails if
 * any required view is missing. It keeps the clicked views so unbind can clear their listeners and
 * the dialog's fields.
 */
package com.aldator.timiclient.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class HiddenFunctionDialog_ViewBinding<T extends HiddenFunctionDialog> implements Unbinder {
  protected T target;
  private View viewInfo;
  private View viewRepair;
  private View viewUpload;
  private View viewContent;

  @UiThread
  public HiddenFunctionDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup checks the view's type as well, so a layout change that alters the type fails
    // here rather than later.
    target.rlMenu = Utils.findRequiredViewAsType(source, R.id.rl_menu, "field 'rlMenu'", LinearLayout.class);
    target.rlInfo = Utils.findRequiredViewAsType(source, R.id.rl_info, "field 'rlInfo'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_info, "method 'info'");
    viewInfo = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the previous one has
    // settled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.info(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_repair, "method 'repair'");
    viewRepair = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.repair(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_upload, "method 'upload'");
    viewUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upload(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_content, "method 'contetn'");
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.contetn(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlMenu = null;
    target.rlInfo = null;
    // Detaching each listener drops the reference it holds to the dialog, so neither the dialog
    // nor the views are kept alive through this binding.
    viewInfo.setOnClickListener(null);
    viewInfo = null;
    viewRepair.setOnClickListener(null);
    viewRepair = null;
    viewUpload.setOnClickListener(null);
    viewUpload = null;
    viewContent.setOnClickListener(null);
    viewContent = null;
    this.target = null;
  }
}
