/*
 * Attaches the header views of a StoreProductHolder and later detaches them. The constructor looks
 * up each required view in the inflated source by id and stores it in the holder's package-visible
 * fields. For the month and renew views it also installs debouncing click listeners that call the
 * holder's onViewClicked. unbind works only after construction and only once: it nulls those
 * fields, removes both listeners and clears target, so a second call throws.
 */
package com.aldator.timiclient.trade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class PaidServiceActivity$StoreProductHolder_ViewBinding<T extends PaidServiceActivity.StoreProductHolder> implements Unbinder {
    protected T target;
    /**
     * Kept here as well as on the holder, so unbind can still remove the click listener after the
     * holder's field has been nulled.
     */
    private View productMonthView;
    private View renewView;

    @UiThread
    public PaidServiceActivity$StoreProductHolder_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, quoting the description, if the id is absent or the view
        // has another type. A layout missing any of these ids therefore fails at bind time rather
        // than on first use.
        target.llProduct = Utils.findRequiredViewAsType(source, R.id.ll_product, "field 'llProduct'", LinearLayout.class);
        target.llPurchases = Utils.findRequiredViewAsType(source, R.id.ll_purchases, "field 'llPurchases'", LinearLayout.class);
        target.tvProductName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tvProductName'", TextView.class);
        target.tvProductIntro = Utils.findRequiredViewAsType(source, R.id.tv_product_intro, "field 'tvProductIntro'", TextView.class);
        // Looked up untyped first because the same view serves both a field and a click listener;
        // castView then checks its type.
        productMonthView = Utils.findRequiredView(source, R.id.tv_product_month, "field 'tvProductMonth' and method 'onViewClicked'");
        target.tvProductMonth = Utils.castView(productMonthView, R.id.tv_product_month, "field 'tvProductMonth'", TextView.class);
        // ButterKnife's debouncing listener ignores further clicks until the main thread has run
        // once more, so a quick double tap opens only one payment dialog.
        productMonthView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.tvVolidTime = Utils.findRequiredViewAsType(source, R.id.tv_volid_time, "field 'tvVolidTime'", TextView.class);
        target.tvPaidName = Utils.findRequiredViewAsType(source, R.id.tv_paid_name, "field 'tvPaidName'", TextView.class);
        target.tvPaidIntro = Utils.findRequiredViewAsType(source, R.id.tv_paid_intro, "field 'tvPaidIntro'", TextView.class);
        renewView = Utils.findRequiredView(source, R.id.tv_renew, "field 'tv_renew' and method 'onViewClicked'");
        target.tv_renew = Utils.castView(renewView, R.id.tv_renew, "field 'tv_renew'", TextView.class);
        renewView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.tv_time_limit = Utils.findRequiredViewAsType(source, R.id.tv_time_limit, "field 'tv_time_limit'", TextView.class);
        target.ll_volid_time = Utils.findRequiredView(source, R.id.ll_volid_time, "field 'll_volid_time'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag: it is null after the first unbind, so a repeat call
        // fails here instead of touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.llProduct = null;
        target.llPurchases = null;
        target.tvProductName = null;
        target.tvProductIntro = null;
        target.tvProductMonth = null;
        target.tvVolidTime = null;
        target.tvPaidName = null;
        target.tvPaidIntro = null;
        target.tv_renew = null;
        target.tv_time_limit = null;
        target.ll_volid_time = null;

        // Removing the listeners drops the anonymous classes' hold on target, which they captured
        // as a final constructor parameter.
        productMonthView.setOnClickListener(null);
        productMonthView = null;
        renewView.setOnClickListener(null);
        renewView = null;

        this.target = null;
    }
}
