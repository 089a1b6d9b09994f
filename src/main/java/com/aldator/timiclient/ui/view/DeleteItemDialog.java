/*
 * Shows a fixed confirm-or-cancel prompt for deleting an item, with no caller-supplied text. Each
 * button calls the matching listener method when one is set and then dismisses the dialog.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.aldator.timiclient.R;

public class DeleteItemDialog extends Dialog implements View.OnClickListener {
  private View mConfirmView;
  private View mCancelView;
  private DialogEventListener mDialogEventListener;

  public DeleteItemDialog(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The title bar must be removed before content is set, and the transparent window background
    // lets the layout draw its own shape.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_item_delete);
    mConfirmView = findViewById(R.id.view_confirm);
    mCancelView = findViewById(R.id.view_cancel);
    mConfirmView.setOnClickListener(this);
    mCancelView.setOnClickListener(this);
    // Touching outside does not close the dialog, so the choice comes through one of the buttons;
    // the back key keeps the default Dialog behavior.
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_cancel:
        if (mDialogEventListener != null) {
          mDialogEventListener.onCancel();
        }
        dismiss();
        break;
      case R.id.view_confirm:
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

    void onCancel();

    void onConfirm();
  }
}
