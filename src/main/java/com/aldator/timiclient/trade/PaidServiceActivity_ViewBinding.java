/*
 * Binds the activity's title bar, ad container and list to its fields by id, and clears them again
 * on unbind. Each lookup throws at bind time if the layout lacks the id or the view has another
 * type. unbind may run only once: target is set to null at its end, so a second call throws.
 */
package com.aldator.timiclient.trade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.TitleView;

public class PaidServiceActivity_ViewBinding<T extends PaidServiceActivity> implements Unbinder {
    protected T target;

    @UiThread
    public PaidServiceActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.view_title, "field 'mTitleView'", TitleView.class);
        target.fl_ad = Utils.findRequiredViewAsType(source, R.id.fl_ad, "field 'fl_ad'", FrameLayout.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleView = null;
        target.fl_ad = null;
        target.recyclerview = null;

        this.target = null;
    }
}
