/*
 * Sets LegendView's mIv and mTv to the views with ids iv and tv found in a source view. unbind
 * clears both fields again.
 */
package com.aldator.timiclient.budget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class LegendView_ViewBinding<T extends LegendView> implements Unbinder {
    protected T target;

    @UiThread
    public LegendView_ViewBinding(T target, View source) {
        this.target = target;
        // "Required" lookup: a missing id or a view of the wrong type fails here instead of
        // leaving the field null.
        target.mIv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'mIv'", ImageView.class);
        target.mTv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'mTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mIv = null;
        target.mTv = null;

        this.target = null;
    }
}
