/*
 * Binds an activity's fields to the views of its layout and releases them again. The constructor
 * looks up 33 views by resource id in the given source view and stores each one in the matching
 * field of the target activity. unbind() sets those same 33 fields back to null and forgets the
 * target, so a binding can be used once and cleared only once.
 */
package com.aldator.timiclient.budget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;
import com.aldator.timiclient.analysis.income.IncomeBarView;
import com.aldator.timiclient.analysis.overview.CurveView;
import com.aldator.timiclient.ui.view.CircleView;
import com.aldator.timiclient.ui.view.ViewItem0;

public class PrevBillActivity_ViewBinding<T extends PrevBillActivity> implements Unbinder {
  /**
   * Holds the activity whose fields are filled; it is null only after unbind(), and unbind() uses
   * that to detect a second call.
   */
  protected T target;

  /**
   * Must run on the UI thread, because it reads the view hierarchy of the source. If any lookup
   * fails, the fields assigned before it keep their views and the constructor throws.
   */
  @UiThread
  public PrevBillActivity_ViewBinding(T target, View source) {
    this.target = target;

    // In ButterKnife, findRequiredViewAsType finds the view with this id under source and casts it
    // to the class given. It throws if the id is absent or the view has another type. The quoted
    // field text names the field in that error.
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeTv'", TextView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    target.mStatusIv = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'mStatusIv'", ImageView.class);
    target.mOutcomeValueTv = Utils.findRequiredViewAsType(source, R.id.tv_outcome_value, "field 'mOutcomeValueTv'", TextView.class);
    target.mIncomeValueTv = Utils.findRequiredViewAsType(source, R.id.tv_income_value, "field 'mIncomeValueTv'", TextView.class);
    target.mXcomeValueTv = Utils.findRequiredViewAsType(source, R.id.tv_xcome_value, "field 'mXcomeValueTv'", TextView.class);
    target.mCv0 = Utils.findRequiredViewAsType(source, R.id.cv_0, "field 'mCv0'", CircleView.class);
    target.mCvTitleTv0 = Utils.findRequiredViewAsType(source, R.id.tv_cv_title_0, "field 'mCvTitleTv0'", TextView.class);
    target.mCvTv0 = Utils.findRequiredViewAsType(source, R.id.tv_cv_0, "field 'mCvTv0'", TextView.class);
    target.mCv1 = Utils.findRequiredViewAsType(source, R.id.cv_1, "field 'mCv1'", CircleView.class);
    target.mCvTitleTv1 = Utils.findRequiredViewAsType(source, R.id.tv_cv_title_1, "field 'mCvTitleTv1'", TextView.class);
    target.mCvTv1 = Utils.findRequiredViewAsType(source, R.id.tv_cv_1, "field 'mCvTv1'", TextView.class);
    target.mCv2 = Utils.findRequiredViewAsType(source, R.id.cv_2, "field 'mCv2'", CircleView.class);
    target.mCvTitleTv2 = Utils.findRequiredViewAsType(source, R.id.tv_cv_title_2, "field 'mCvTitleTv2'", TextView.class);
    target.mCvTv2 = Utils.findRequiredViewAsType(source, R.id.tv_cv_2, "field 'mCvTv2'", TextView.class);
    // The class argument must match both the field's declared type and the layout's real view.
    // Here mBudgetVg needs a LinearLayout, while mBudgetTitleVg accepts any ViewGroup.
    target.mBudgetVg = Utils.findRequiredViewAsType(source, R.id.vg_budget, "field 'mBudgetVg'", LinearLayout.class);
    target.mBudgetTitleVg = Utils.findRequiredViewAsType(source, R.id.vg_budget_title, "field 'mBudgetTitleVg'", ViewGroup.class);
    target.mBudgetBarVg = Utils.findRequiredViewAsType(source, R.id.vg_budget_bar, "field 'mBudgetBarVg'", LinearLayout.class);
    target.mBudgetSameVg = Utils.findRequiredViewAsType(source, R.id.vg_budget_same, "field 'mBudgetSameVg'", ViewGroup.class);
    target.mBudgetSameTv = Utils.findRequiredViewAsType(source, R.id.tv_budget_same, "field 'mBudgetSameTv'", TextView.class);
    target.mVi0 = Utils.findRequiredViewAsType(source, R.id.vi_0, "field 'mVi0'", ViewItem0.class);
    target.mVi1 = Utils.findRequiredViewAsType(source, R.id.vi_1, "field 'mVi1'", ViewItem0.class);
    target.mVi2 = Utils.findRequiredViewAsType(source, R.id.vi_2, "field 'mVi2'", ViewItem0.class);
    target.mVi3 = Utils.findRequiredViewAsType(source, R.id.vi_3, "field 'mVi3'", ViewItem0.class);
    target.mVi4 = Utils.findRequiredViewAsType(source, R.id.vi_4, "field 'mVi4'", ViewItem0.class);
    target.mCurveView0 = Utils.findRequiredViewAsType(source, R.id.curve_0, "field 'mCurveView0'", CurveView.class);
    target.mCurveView1 = Utils.findRequiredViewAsType(source, R.id.curve_1, "field 'mCurveView1'", CurveView.class);
    target.mCurveView2 = Utils.findRequiredViewAsType(source, R.id.curve_2, "field 'mCurveView2'", CurveView.class);
    target.mIncomeVg = Utils.findRequiredViewAsType(source, R.id.vg_income, "field 'mIncomeVg'", ViewGroup.class);
    target.mOverTv = Utils.findRequiredViewAsType(source, R.id.tv_over, "field 'mOverTv'", TextView.class);
    target.mIbv = Utils.findRequiredViewAsType(source, R.id.ibv, "field 'mIbv'", IncomeBarView.class);
    target.mLv0 = Utils.findRequiredViewAsType(source, R.id.lv0, "field 'mLv0'", LegendView.class);
    target.mLv1 = Utils.findRequiredViewAsType(source, R.id.lv1, "field 'mLv1'", LegendView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() finds target already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // These assignments mirror the constructor field for field. A field bound there but left out
    // here would keep its view alive after teardown.
    target.mTimeTv = null;
    target.mDescTv = null;
    target.mStatusIv = null;
    target.mOutcomeValueTv = null;
    target.mIncomeValueTv = null;
    target.mXcomeValueTv = null;
    target.mCv0 = null;
    target.mCvTitleTv0 = null;
    target.mCvTv0 = null;
    target.mCv1 = null;
    target.mCvTitleTv1 = null;
    target.mCvTv1 = null;
    target.mCv2 = null;
    target.mCvTitleTv2 = null;
    target.mCvTv2 = null;
    target.mBudgetVg = null;
    target.mBudgetTitleVg = null;
    target.mBudgetBarVg = null;
    target.mBudgetSameVg = null;
    target.mBudgetSameTv = null;
    target.mVi0 = null;
    target.mVi1 = null;
    target.mVi2 = null;
    target.mVi3 = null;
    target.mVi4 = null;
    target.mCurveView0 = null;
    target.mCurveView1 = null;
    target.mCurveView2 = null;
    target.mIncomeVg = null;
    target.mOverTv = null;
    target.mIbv = null;
    target.mLv0 = null;
    target.mLv1 = null;

    // Clearing target last lets the guard above reject any later call. For example, calling
    // unbind() twice throws on the second call, after every field is already null.
    this.target = null;
  }
}
