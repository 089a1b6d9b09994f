/*
 * Connects the five view fields of a SearchActivity to views found in a source view and later
 * releases them. The constructor looks up each id in source and assigns the view, cast to its
 * expected type, to the matching field. unbind nulls the same fields and drops the target, so it
 * can succeed only once.
 */
package com.aldator.timiclient.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing or the
    // view has another type.
    target.searchEtBox = Utils.findRequiredViewAsType(source, R.id.search_et_box, "field 'searchEtBox'", EditText.class);
    target.searchIbtClean = Utils.findRequiredViewAsType(source, R.id.search_ibt_clean, "field 'searchIbtClean'", ImageButton.class);
    target.searchTvCancel = Utils.findRequiredViewAsType(source, R.id.search_tv_cancel, "field 'searchTvCancel'", TextView.class);
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.search_recyclerview, "field 'mRecyclerview'", RecyclerView.class);
    target.searchEmptyView = Utils.findRequiredViewAsType(source, R.id.search_empty_view, "field 'searchEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchEtBox = null;
    target.searchIbtClean = null;
    target.searchTvCancel = null;
    target.mRecyclerview = null;
    target.searchEmptyView = null;

    this.target = null;
  }
}
