/*
 * Assigns BrokenLineView's view fields from the inflated hierarchy by resource id and clears them
 * again on unbind. Butter Knife's required lookups fail with an error naming the field when a view
 * is missing, and the typed lookups also fail when the found view has the wrong type. The
 * constructor therefore has to run after the layout has been inflated into source.
 */
package com.aldator.timiclient.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class BrokenLineView_ViewBinding<T extends BrokenLineView> implements Unbinder {
  protected T target;

  @UiThread
  public BrokenLineView_ViewBinding(T target, View source) {
    this.target = target;

    target.mBoardLayout = Utils.findRequiredViewAsType(source, R.id.layout_board, "field 'mBoardLayout'", ViewGroup.class);
    target.mIncomeTv = Utils.findRequiredViewAsType(source, R.id.tv_income, "field 'mIncomeTv'", TextView.class);
    target.mOutcomeTv = Utils.findRequiredViewAsType(source, R.id.tv_outcome, "field 'mOutcomeTv'", TextView.class);
    target.mBoardDateTv = Utils.findRequiredViewAsType(source, R.id.tv_board_date, "field 'mBoardDateTv'", TextView.class);
    // mView and mDailyContainerView are plain View fields, so they need no type check.
    target.mView = Utils.findRequiredView(source, R.id.view, "field 'mView'");
    target.mDateLayout = Utils.findRequiredViewAsType(source, R.id.layout_date, "field 'mDateLayout'", ViewGroup.class);
    target.mLeftIv = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'mLeftIv'", ImageView.class);
    target.mDateTv = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mDateTv'", TextView.class);
    target.mRightIv = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'mRightIv'", ImageView.class);
    target.mDailyContainerView = Utils.findRequiredView(source, R.id.rl_daily_bill_container, "field 'mDailyContainerView'");
    target.mYearTv = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'mYearTv'", TextView.class);
    target.mMonthDayTv = Utils.findRequiredViewAsType(source, R.id.tv_month_day, "field 'mMonthDayTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind call finds target already null and throws, so unbind may be called only once
    // per binding.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the view's references to its children.
    target.mBoardLayout = null;
    target.mIncomeTv = null;
    target.mOutcomeTv = null;
    target.mBoardDateTv = null;
    target.mView = null;
    target.mDateLayout = null;
    target.mLeftIv = null;
    target.mDateTv = null;
    target.mRightIv = null;
    target.mDailyContainerView = null;
    target.mYearTv = null;
    target.mMonthDayTv = null;

    this.target = null;
  }
}
