/*
 * Connects MyCenterActivity's annotated fields to views in the given source tree, looking each one
 * up by id and type, and attaches the withdraw row's click to onViewClicked. The constructor must
 * run before any handler uses those fields. unbind reverses it by nulling every field and removing
 * the listener. Only the withdraw view is kept, since it is the only one whose listener needs
 * removing.
 */
package com.aldator.timiclient.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.SettingsItemView;

public class MyCenterActivity_ViewBinding<T extends MyCenterActivity> implements Unbinder {
  /**
   * Null once unbind has run; a second unbind then throws.
   */
  protected T target;

  /**
   * Kept so that unbind can detach the click listener set on it.
   */
  private View withdrawView;

  @UiThread
  public MyCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.mUserVg = Utils.findRequiredViewAsType(source, R.id.vg_user, "field 'mUserVg'", ViewGroup.class);
    target.mPortraitIv = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'mPortraitIv'", ImageView.class);
    target.mUsernameTv = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mUsernameTv'", TextView.class);
    target.mUserPhoneTv = Utils.findRequiredViewAsType(source, R.id.tv_user_phone, "field 'mUserPhoneTv'", TextView.class);
    target.mCreditSiv = Utils.findRequiredViewAsType(source, R.id.siv_credit, "field 'mCreditSiv'", SettingsItemView.class);
    target.mAccountSiv = Utils.findRequiredViewAsType(source, R.id.siv_account, "field 'mAccountSiv'", SettingsItemView.class);
    target.mAccountNotifyVg = Utils.findRequiredViewAsType(source, R.id.vg_account_notify, "field 'mAccountNotifyVg'", ViewGroup.class);
    target.mAccountingNotifyTime = Utils.findRequiredViewAsType(source, R.id.tv_accounting_notification_time, "field 'mAccountingNotifyTime'", TextView.class);
    target.mAccountingNotifyCb = Utils.findRequiredViewAsType(source, R.id.cb_accounting_notification, "field 'mAccountingNotifyCb'", CheckBox.class);
    target.mExportSiv = Utils.findRequiredViewAsType(source, R.id.siv_export, "field 'mExportSiv'", SettingsItemView.class);
    target.mSyncVg = Utils.findRequiredViewAsType(source, R.id.ll_sync, "field 'mSyncVg'", ViewGroup.class);
    target.mLastSyncTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_last_sync_time, "field 'mLastSyncTimeTv'", TextView.class);
    target.mUpdateSiv = Utils.findRequiredViewAsType(source, R.id.siv_update, "field 'mUpdateSiv'", SettingsItemView.class);
    target.mShareSiv = Utils.findRequiredViewAsType(source, R.id.siv_share, "field 'mShareSiv'", SettingsItemView.class);
    target.mFeedbackSiv = Utils.findRequiredViewAsType(source, R.id.siv_feedback, "field 'mFeedbackSiv'", SettingsItemView.class);
    target.mAboutSiv = Utils.findRequiredViewAsType(source, R.id.siv_about, "field 'mAboutSiv'", SettingsItemView.class);
    target.mLogoutTv = Utils.findRequiredViewAsType(source, R.id.tv_logout, "field 'mLogoutTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.siv_withdraw, "method 'onViewClicked'");
    withdrawView = view;
    // DebouncingOnClickListener drops rapid repeat taps before calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUserVg = null;
    target.mPortraitIv = null;
    target.mUsernameTv = null;
    target.mUserPhoneTv = null;
    target.mCreditSiv = null;
    target.mAccountSiv = null;
    target.mAccountNotifyVg = null;
    target.mAccountingNotifyTime = null;
    target.mAccountingNotifyCb = null;
    target.mExportSiv = null;
    target.mSyncVg = null;
    target.mLastSyncTimeTv = null;
    target.mUpdateSiv = null;
    target.mShareSiv = null;
    target.mFeedbackSiv = null;
    target.mAboutSiv = null;
    target.mLogoutTv = null;

    // Removing the listener drops its reference to target, so the view no longer holds the
    // activity.
    withdrawView.setOnClickListener(null);
    withdrawView = null;

    this.target = null;
  }
}
