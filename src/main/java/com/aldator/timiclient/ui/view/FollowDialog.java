/*
 * Shows a prompt with a single follow button; tapping it calls the optional listener's onConfirm
 * and then dismisses the dialog.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class FollowDialog extends Dialog implements View.OnClickListener {
  private TextView mTitleView;
  private TextView mContentView;
  private TextView mFollowView;

  private DialogEventListener mDialogEventListener;

  public FollowDialog(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window setup comes before setContentView because a window feature cannot be requested after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_follow);
    mTitleView = (TextView) findViewById(R.id.tv_title);
    mContentView = (TextView) findViewById(R.id.tv_content);
    mFollowView = (TextView) findViewById(R.id.tv_follow);
    mFollowView.setOnClickListener(this);
    // Outside touches are ignored, so the follow button is the only way out wired here besides the
    // default back key.
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void onClick(View v) {
    // Only the follow button is handled; any other view passed in does nothing.
    switch (v.getId()) {
      case R.id.tv_follow:
        if (mDialogEventListener != null) {
          mDialogEventListener.onConfirm();
        }
        dismiss();
        break;
    }
  }

  public void setDialogEventListener(DialogEventListener dialogEventListener) {
    this.mDialogEventListener = dialogEventListener;
  }

  public interface DialogEventListener {
    void onConfirm();
  }
}
