/*
 * Wires a BankFinancialActivity to its inflated view tree. The constructor looks up four views by
 * id and stores them in the activity's fields, then attaches click listeners to two more views
 * that both forward to onViewClicked. unbind reverses all of this and may run only once per
 * binding.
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
import com.aldator.timiclient.ui.view.TitleView;

public class BankFinancialActivity_ViewBinding<T extends BankFinancialActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the listeners from these exact views.
     */
    private View viewPositionDetail;
    private View viewGotoProduct;

    @UiThread
    public BankFinancialActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has a different type; the
        // quoted text names the field in that error.
        target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
        target.tvEarnings = Utils.findRequiredViewAsType(source, R.id.tv_earnings, "field 'tvEarnings'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_product_title, "field 'tvTitle'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
        view = Utils.findRequiredView(source, R.id.ll_position_detail, "method 'onViewClicked'");
        viewPositionDetail = view;
        // DebouncingOnClickListener ignores a click that arrives while the previous one is still
        // being debounced, so a quick double tap runs onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_goto_product, "method 'onViewClicked'");
        viewGotoProduct = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is set to null at the end of a successful unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvAmount = null;
        target.tvEarnings = null;
        target.tvTitle = null;
        target.titleView = null;

        // Removing the listeners drops their captured reference to target, so these views no
        // longer keep the activity reachable.
        viewPositionDetail.setOnClickListener(null);
        viewPositionDetail = null;
        viewGotoProduct.setOnClickListener(null);
        viewGotoProduct = null;

        this.target = null;
    }
}
