/*
 * Asks the user to confirm deleting a named book, with the name shown in a highlight color inside
 * the question. onCreate sets up the window and title text. Each of the two buttons calls the
 * optional listener and then dismisses the dialog.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class DeleteBookDialog extends Dialog implements View.OnClickListener {
  private TextView mTitleTv;
  private View mConfirmView;
  private View mCancelView;
  private static final String TITTLE_TEMPLATE = "确定删除<font color=\"#4A90E2\">\"%s\"</font>？";
  private String mBookName;
  private DialogEventListener mDialogEventListener;

  public DeleteBookDialog(Context context, String name) {
    super(context);
    this.mBookName = name;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The title feature must be requested and the window background cleared before content is set,
    // so only the layout's own background shows.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_book_delete);
    mTitleTv = (TextView) findViewById(R.id.tv_title);
    mConfirmView = findViewById(R.id.view_confirm);
    mCancelView = findViewById(R.id.view_cancel);
    mConfirmView.setOnClickListener(this);
    mCancelView.setOnClickListener(this);
    mTitleTv.setText(getTitleText());
    setCanceledOnTouchOutside(false);
  }

  private Spanned getTitleText() {
    // The name is HTML-escaped before insertion, so characters such as < or & in a book name show
    // literally instead of being parsed as markup by Html.fromHtml.
    return Html.fromHtml(String.format(TITTLE_TEMPLATE, TextUtils.htmlEncode(mBookName)));
  }

  @Override
  public void onClick(View v) {
    // Both buttons dismiss even with no listener set; the listener runs first, while the dialog is
    // still showing.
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
