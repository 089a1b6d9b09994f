/*
 * Connects WithdrawActivity's annotated fields and click handler to the inflated layout, and
 * undoes that again. The constructor looks up each required view by id and assigns it to the
 * target's field. For the three clickable views it also attaches a debouncing listener that
 * forwards to onViewClicked. unbind clears the fields and listeners and may run only once.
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

public class WithdrawActivity_ViewBinding<T extends WithdrawActivity> implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    protected T target;

    /**
     * Kept apart from the target's fields so that unbind can still remove the listeners after it
     * has cleared those fields.
     */
    private View tvWithdrawView;
    private View llBindView;
    private View llWechatInfoView;

    @UiThread
    public WithdrawActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // A missing view, or one of another type, makes the lookup throw with the quoted
        // description, so the layout must contain all five ids.
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.tv_withdraw, "field 'tvWithdraw' and method 'onViewClicked'");
        target.tvWithdraw = Utils.castView(view, R.id.tv_withdraw, "field 'tvWithdraw'", TextView.class);
        this.tvWithdrawView = view;
        // The debouncing listener ignores further clicks until a re-enable it posts to the view
        // has run, so a fast double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_bind, "field 'llBind' and method 'onViewClicked'");
        target.llBind = Utils.castView(view, R.id.ll_bind, "field 'llBind'", LinearLayout.class);
        this.llBindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_wechat_info, "field 'llWechatInfo' and method 'onViewClicked'");
        target.llWechatInfo = Utils.castView(view, R.id.ll_wechat_info, "field 'llWechatInfo'", LinearLayout.class);
        this.llWechatInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here instead of touching views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvUserName = null;
        target.tvAmount = null;
        target.tvWithdraw = null;
        target.llBind = null;
        target.llWechatInfo = null;

        tvWithdrawView.setOnClickListener(null);
        tvWithdrawView = null;
        llBindView.setOnClickListener(null);
        llBindView = null;
        llWechatInfoView.setOnClickListener(null);
        llWechatInfoView = null;

        this.target = null;
    }
}
