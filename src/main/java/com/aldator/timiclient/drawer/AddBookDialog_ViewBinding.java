/*
 * Binds the add-book dialog's views to the dialog's fields, and later clears them. The constructor
 * finds each view by resource id inside the given source view, using Butter Knife's Utils, and
 * casts it to the field's type. It fails if a required view is absent. unbind nulls the same
 * fields, so it can be called at most once for each binding.
 */
package com.aldator.timiclient.drawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.CircleCheckView;

public class AddBookDialog_ViewBinding<T extends AddBookDialog> implements Unbinder {
    /**
     * Held only between construction and unbind; a null value marks the binding as cleared, and
     * that is what makes a second unbind call throw.
     */
    protected T target;

    /**
     * Every field is written straight into the target, so those fields must be reachable from this
     * package. The string argument names the field in the error raised when an id is not found or
     * the view has another type. The ten check views ccv0 to ccv9 are bound one by one to ten
     * separate fields.
     */
    @UiThread
    public AddBookDialog_ViewBinding(T target, View source) {
        this.target = target;
        target.mRootVg = Utils.findRequiredViewAsType(source, R.id.vg_root, "field 'mRootVg'", ViewGroup.class);
        target.mNameEt = Utils.findRequiredViewAsType(source, R.id.nameEt, "field 'mNameEt'", EditText.class);
        target.mCcv0 = Utils.findRequiredViewAsType(source, R.id.ccv0, "field 'mCcv0'", CircleCheckView.class);
        target.mCcv1 = Utils.findRequiredViewAsType(source, R.id.ccv1, "field 'mCcv1'", CircleCheckView.class);
        target.mCcv2 = Utils.findRequiredViewAsType(source, R.id.ccv2, "field 'mCcv2'", CircleCheckView.class);
        target.mCcv3 = Utils.findRequiredViewAsType(source, R.id.ccv3, "field 'mCcv3'", CircleCheckView.class);
        target.mCcv4 = Utils.findRequiredViewAsType(source, R.id.ccv4, "field 'mCcv4'", CircleCheckView.class);
        target.mCcv5 = Utils.findRequiredViewAsType(source, R.id.ccv5, "field 'mCcv5'", CircleCheckView.class);
        target.mCcv6 = Utils.findRequiredViewAsType(source, R.id.ccv6, "field 'mCcv6'", CircleCheckView.class);
        target.mCcv7 = Utils.findRequiredViewAsType(source, R.id.ccv7, "field 'mCcv7'", CircleCheckView.class);
        target.mCcv8 = Utils.findRequiredViewAsType(source, R.id.ccv8, "field 'mCcv8'", CircleCheckView.class);
        target.mCcv9 = Utils.findRequiredViewAsType(source, R.id.ccv9, "field 'mCcv9'", CircleCheckView.class);
        target.mCurrencyVg = Utils.findRequiredViewAsType(source, R.id.currencyVg, "field 'mCurrencyVg'", ViewGroup.class);
        target.mCurrencyTv = Utils.findRequiredViewAsType(source, R.id.currencyTv, "field 'mCurrencyTv'", TextView.class);
        target.mCurrencyArrowIv = Utils.findRequiredViewAsType(source, R.id.currencyArrowIv, "field 'mCurrencyArrowIv'", ImageView.class);
        target.mCurrencyRv = Utils.findRequiredViewAsType(source, R.id.currencyRv, "field 'mCurrencyRv'", RecyclerView.class);
        target.mExchangeRateVg = Utils.findRequiredViewAsType(source, R.id.exchangeRateVg, "field 'mExchangeRateVg'", ViewGroup.class);
        target.mExchangeRateEt = Utils.findRequiredViewAsType(source, R.id.exchangeRateEt, "field 'mExchangeRateEt'", EditText.class);
        target.mCancelTv = Utils.findRequiredViewAsType(source, R.id.cancelTv, "field 'mCancelTv'", TextView.class);
        target.mOkTv = Utils.findRequiredViewAsType(source, R.id.okTv, "field 'mOkTv'", TextView.class);
    }

    /**
     * Nulls every field the constructor set, so the dialog no longer holds the views, and then
     * drops the target. A second call finds target already null and throws IllegalStateException.
     * Subclasses that override it must call through, as CallSuper marks.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mRootVg = null;
        target.mNameEt = null;
        target.mCcv0 = null;
        target.mCcv1 = null;
        target.mCcv2 = null;
        target.mCcv3 = null;
        target.mCcv4 = null;
        target.mCcv5 = null;
        target.mCcv6 = null;
        target.mCcv7 = null;
        target.mCcv8 = null;
        target.mCcv9 = null;
        target.mCurrencyVg = null;
        target.mCurrencyTv = null;
        target.mCurrencyArrowIv = null;
        target.mCurrencyRv = null;
        target.mExchangeRateVg = null;
        target.mExchangeRateEt = null;
        target.mCancelTv = null;
        target.mOkTv = null;
        this.target = null;
    }
}
