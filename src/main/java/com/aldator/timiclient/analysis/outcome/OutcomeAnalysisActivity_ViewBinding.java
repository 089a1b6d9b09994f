/*
 * Binds the nine view fields of OutcomeAnalysisActivity to views found under a given root view and
 * clears them again. The constructor looks each one up by id with ButterKnife's required-view
 * helpers, which fail when a view is missing or of the wrong type, and keeps the target so unbind
 * can null every field. After unbind the binding holds no target, so a second unbind throws
 * IllegalStateException.
 */
package com.aldator.timiclient.analysis.outcome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;
import com.aldator.timiclient.analysis.AnalysisDataView;
import com.aldator.timiclient.ui.view.PieChartView;

public class OutcomeAnalysisActivity_ViewBinding<T extends OutcomeAnalysisActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OutcomeAnalysisActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mAnalysisDataView = Utils.findRequiredViewAsType(source, R.id.adv, "field 'mAnalysisDataView'", AnalysisDataView.class);
    target.mPieChartTitle = Utils.findRequiredViewAsType(source, R.id.tv_pie_chart_title, "field 'mPieChartTitle'", TextView.class);
    target.mPieChartSum = Utils.findRequiredViewAsType(source, R.id.tv_pie_chart_sum, "field 'mPieChartSum'", TextView.class);
    target.mPieLine = Utils.findRequiredView(source, R.id.v_pie_line, "field 'mPieLine'");
    target.mPieChartView = Utils.findRequiredViewAsType(source, R.id.view_pie_chart, "field 'mPieChartView'", PieChartView.class);
    target.mPieIcon = Utils.findRequiredViewAsType(source, R.id.ib_detail, "field 'mPieIcon'", ImageButton.class);
    target.mPiePercent = Utils.findRequiredViewAsType(source, R.id.tv_pie_percent, "field 'mPiePercent'", TextView.class);
    target.mPieChartRotatorLeft = Utils.findRequiredViewAsType(source, R.id.fl_pie_chart_rotate_left, "field 'mPieChartRotatorLeft'", ViewGroup.class);
    target.mPieChartRotatorRight = Utils.findRequiredViewAsType(source, R.id.fl_pie_chart_rotate_right, "field 'mPieChartRotatorRight'", ViewGroup.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAnalysisDataView = null;
    target.mPieChartTitle = null;
    target.mPieChartSum = null;
    target.mPieLine = null;
    target.mPieChartView = null;
    target.mPieIcon = null;
    target.mPiePercent = null;
    target.mPieChartRotatorLeft = null;
    target.mPieChartRotatorRight = null;

    // Marks the binding as cleared for the check above.
    this.target = null;
  }
}
