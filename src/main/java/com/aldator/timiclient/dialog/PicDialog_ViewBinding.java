/*
 * Looks up each of the dialog's six annotated views by id in source and stores it in the target's
 * package-visible field, then clears those fields again in unbind. findRequiredViewAsType fails
 * when a view is missing or has another type, so the layout must contain all six ids.
 */
package com.aldator.timiclient.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class PicDialog_ViewBinding<T extends PicDialog> implements Unbinder {
  protected T target;

  @UiThread
  public PicDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mCloseIv = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mCloseIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mPicIv = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mPicIv'", ImageView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    target.mCancelTv = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mCancelTv'", TextView.class);
    target.mOkTv = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'mOkTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works once; a second call throws because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCloseIv = null;
    target.mTitleTv = null;
    target.mPicIv = null;
    target.mDescTv = null;
    target.mCancelTv = null;
    target.mOkTv = null;

    this.target = null;
  }
}
