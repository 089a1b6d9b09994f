/*
 * Connects NewsActivity's three @BindView fields to the views with matching ids and clears them
 * again. The constructor fills the fields from the given root view, and unbind() sets them back to
 * null.
 */
package com.aldator.timiclient.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.TitleView;

public class NewsActivity_ViewBinding<T extends NewsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NewsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or its view is of
    // the wrong type.
    target.mTv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'mTv'", TitleView.class);
    target.mSrl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'mSrl'", SwipeRefreshLayout.class);
    target.mNewsRv = Utils.findRequiredViewAsType(source, R.id.rv_news, "field 'mNewsRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTv = null;
    target.mSrl = null;
    target.mNewsRv = null;

    this.target = null;
  }
}
