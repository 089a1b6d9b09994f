/*
 * Connects PayAdBlockDialog's annotated fields and its click handler to views found under a given
 * root view, and later disconnects them. The constructor looks up each id, casts the view to the
 * field's type and stores it in the dialog. For the eight clickable ids it also installs a
 * debouncing listener that forwards to onViewClicked, and keeps those views in fields here. unbind
 * clears the dialog's fields and these listeners, and can run only once.
 */
package com.aldator.timiclient.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class PayAdBlockDialog_ViewBinding<T extends PayAdBlockDialog> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings are already
   * gone.
   */
  protected T target;

  /**
   * Each clickable view is kept here so unbind can remove its listener after the dialog's own
   * fields have been nulled.
   */
  private View viewTvPayAgreement;

  private View viewFlClose;

  private View viewRlContainer;

  private View viewLlMonth;

  private View viewLlYear;

  private View viewLlLifelong;

  private View viewTvPay;

  private View viewIvWxpay;

  /**
   * Runs on the UI thread. findRequired lookups throw when an id is missing from the layout, and
   * the quoted description names the field or method in that error.
   */
  @UiThread
  public PayAdBlockDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views that only fill a field are found and cast in one call; no listener is attached.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'tvIntro'", TextView.class);
    target.tvMonthName = Utils.findRequiredViewAsType(source, R.id.tv_month_name, "field 'tvMonthName'", TextView.class);
    target.tvMonthDiscount = Utils.findRequiredViewAsType(source, R.id.tv_month_discount, "field 'tvMonthDiscount'", TextView.class);
    target.tvMonthPrice = Utils.findRequiredViewAsType(source, R.id.tv_month_price, "field 'tvMonthPrice'", TextView.class);
    target.tvYearNum = Utils.findRequiredViewAsType(source, R.id.tv_year_num, "field 'tvYearNum'", TextView.class);
    target.tvYearName = Utils.findRequiredViewAsType(source, R.id.tv_year_name, "field 'tvYearName'", TextView.class);
    target.tvYearDiscount = Utils.findRequiredViewAsType(source, R.id.tv_year_discount, "field 'tvYearDiscount'", TextView.class);
    target.tvYearPrice = Utils.findRequiredViewAsType(source, R.id.tv_year_price, "field 'tvYearPrice'", TextView.class);
    target.tv_lifelong_name = Utils.findRequiredViewAsType(source, R.id.tv_lifelong_name, "field 'tv_lifelong_name'", TextView.class);
    target.tv_lifelong_discount = Utils.findRequiredViewAsType(source, R.id.tv_lifelong_discount, "field 'tv_lifelong_discount'", TextView.class);
    target.tv_lifelong_price = Utils.findRequiredViewAsType(source, R.id.tv_lifelong_price, "field 'tv_lifelong_price'", TextView.class);
    target.tv_lifelong_num = Utils.findRequiredViewAsType(source, R.id.tv_lifelong_num, "field 'tv_lifelong_num'", TextView.class);
    target.tvMonthNum = Utils.findRequiredViewAsType(source, R.id.tv_month_num, "field 'tvMonthNum'", TextView.class);
    target.tvValidityTime = Utils.findRequiredViewAsType(source, R.id.tv_validity_time, "field 'tvValidityTime'", TextView.class);
    // Views that are both a field and a click target are found once, then cast, so the same
    // instance gets the field and the listener.
    view = Utils.findRequiredView(source, R.id.tv_pay_agreement, "field 'tvPayAgreement' and method 'onViewClicked'");
    target.tvPayAgreement = Utils.castView(view, R.id.tv_pay_agreement, "field 'tvPayAgreement'", TextView.class);
    viewTvPayAgreement = view;
    // A debouncing listener drops clicks that arrive before it has re-enabled itself, so a quick
    // double tap on a pay button does not start two order requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_close, "field 'flClose' and method 'onViewClicked'");
    target.flClose = Utils.castView(view, R.id.fl_close, "field 'flClose'", FrameLayout.class);
    viewFlClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_container, "field 'rlContainer' and method 'onViewClicked'");
    target.rlContainer = Utils.castView(view, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
    viewRlContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_month, "field 'llMonth' and method 'onViewClicked'");
    target.llMonth = Utils.castView(view, R.id.ll_month, "field 'llMonth'", LinearLayout.class);
    viewLlMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_year, "field 'llYear' and method 'onViewClicked'");
    target.llYear = Utils.castView(view, R.id.ll_year, "field 'llYear'", LinearLayout.class);
    viewLlYear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_lifelong, "field 'll_lifelong' and method 'onViewClicked'");
    target.ll_lifelong = Utils.castView(view, R.id.ll_lifelong, "field 'll_lifelong'", LinearLayout.class);
    viewLlLifelong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tv_pay and iv_wxpay have no field in the dialog; only their listener is bound.
    view = Utils.findRequiredView(source, R.id.tv_pay, "method 'onViewClicked'");
    viewTvPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_wxpay, "method 'onViewClicked'");
    viewIvWxpay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException, because the target is nulled at the end of the
   * first call.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvIntro = null;
    target.tvMonthName = null;
    target.tvMonthDiscount = null;
    target.tvMonthPrice = null;
    target.tvYearNum = null;
    target.tvYearName = null;
    target.tvYearDiscount = null;
    target.tvYearPrice = null;
    target.tv_lifelong_name = null;
    target.tv_lifelong_discount = null;
    target.tv_lifelong_price = null;
    target.tv_lifelong_num = null;
    target.tvMonthNum = null;
    target.tvValidityTime = null;
    target.tvPayAgreement = null;
    target.flClose = null;
    target.rlContainer = null;
    target.llMonth = null;
    target.llYear = null;
    target.ll_lifelong = null;

    // Removing each listener drops its reference to target, so the views no longer point back at
    // the dialog.
    viewTvPayAgreement.setOnClickListener(null);
    viewTvPayAgreement = null;
    viewFlClose.setOnClickListener(null);
    viewFlClose = null;
    viewRlContainer.setOnClickListener(null);
    viewRlContainer = null;
    viewLlMonth.setOnClickListener(null);
    viewLlMonth = null;
    viewLlYear.setOnClickListener(null);
    viewLlYear = null;
    viewLlLifelong.setOnClickListener(null);
    viewLlLifelong = null;
    viewTvPay.setOnClickListener(null);
    viewTvPay = null;
    viewIvWxpay.setOnClickListener(null);
    viewIvWxpay = null;

    this.target = null;
  }
}
