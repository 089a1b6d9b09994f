/*
 * ButterKnife binding for GotoView: the constructor looks up the image and title by id in the
 * source view and assigns them to the target's fields, and unbind clears those fields and the
 * target reference.
 */
package com.aldator.timiclient.analysis.overview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class GotoView_ViewBinding<T extends GotoView> implements Unbinder {
    protected T target;

    @UiThread
    public GotoView_ViewBinding(T target, View source) {
        this.target = target;

        // Required lookups: ButterKnife throws if the id is missing or of another type, naming the
        // field in its message.
        target.mLeftIv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'mLeftIv'", ImageView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'mTitleTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLeftIv = null;
        target.mTitleTv = null;

        this.target = null;
    }
}
