/*
 * Binds the activity's seven view fields by id when ButterKnife.bind runs in onCreate, and clears
 * them again on unbind. Utils.findRequiredViewAsType throws an exception naming the field if a
 * view is missing or of the wrong type, so a layout lacking any of these ids fails when the
 * activity is created.
 */
package com.aldator.timiclient.analysis.xcome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;
import com.aldator.timiclient.analysis.AnalysisDataView;
import com.aldator.timiclient.common.view.DateSelectorView;
import com.aldator.timiclient.ui.BrokenLineView;
import com.aldator.timiclient.ui.XcomeBar;
import com.aldator.timiclient.ui.view.TitleView;

public class XcomeAnalysisActivity_ViewBinding<T extends XcomeAnalysisActivity> implements Unbinder {
  protected T target;

  @UiThread
  public XcomeAnalysisActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'mTitleView'", TitleView.class);
    target.mDateSelectView = Utils.findRequiredViewAsType(source, R.id.dsv, "field 'mDateSelectView'", DateSelectorView.class);
    target.mAnalysisDataView = Utils.findRequiredViewAsType(source, R.id.adv, "field 'mAnalysisDataView'", AnalysisDataView.class);
    target.mBrokenLine = Utils.findRequiredViewAsType(source, R.id.blv_broken_line, "field 'mBrokenLine'", BrokenLineView.class);
    target.mStatusTitle = Utils.findRequiredViewAsType(source, R.id.tv_status_title, "field 'mStatusTitle'", TextView.class);
    target.mXcomeBar = Utils.findRequiredViewAsType(source, R.id.bar_xcome, "field 'mXcomeBar'", XcomeBar.class);
    target.mStatusContent = Utils.findRequiredViewAsType(source, R.id.tv_status_content, "field 'mStatusContent'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than passing silently, because target is nulled at the end of
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleView = null;
    target.mDateSelectView = null;
    target.mAnalysisDataView = null;
    target.mBrokenLine = null;
    target.mStatusTitle = null;
    target.mXcomeBar = null;
    target.mStatusContent = null;

    // Dropping the reference releases the activity and marks this binding as cleared.
    this.target = null;
  }
}
