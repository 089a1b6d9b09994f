/*
 * Shows a modal dialog with a title, an image, a description and one or two buttons, and reports
 * the outcome to DialogInterface.OnClickListener callbacks. The constructors and chained setters
 * only store values, and refresh copies them into the views bound in onCreate. Button and close
 * clicks record an outcome in mState. checkListener turns that outcome into a callback, either at
 * once when keep-on is set or later from the dismiss listener. setInterval can run a Task once a
 * second until the dialog is dismissed.
 */
package com.aldator.timiclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.ImageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PicDialog extends Dialog {
    /**
     * STATE_DEFAULT has no branch in checkListener, so it would produce no callback.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_CANCEL = -1;
    private static final int STATE_OK = 1;
    @BindView(R.id.iv_close)
    ImageView mCloseIv;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.iv_pic)
    ImageView mPicIv;
    @BindView(R.id.tv_desc)
    TextView mDescTv;
    @BindView(R.id.tv_cancel)
    TextView mCancelTv;
    @BindView(R.id.tv_ok)
    TextView mOkTv;

    /**
     * Subscription of the running interval timer, or null when none runs; setInterval disposes it
     * before replacing it.
     */
    private Disposable mDisposable;
    private String mTitle;
    private String mDesc;
    private String mPic;

    private String mOkName;
    private DialogInterface.OnClickListener mOnOkListener;
    private String mCancelName;
    private DialogInterface.OnClickListener mOnCancelListener;
    /**
     * Outcome reported on dismiss. It starts as STATE_CANCEL, so a dismissal by back press, by
     * outside touch when cancelable, or by any path other than the OK button reports cancel.
     */
    private int mState;

    /**
     * When true, the OK and cancel buttons fire their callback without dismissing, which leaves
     * the dialog open.
     */
    private boolean mKeepOn;

    public PicDialog(Context context, boolean cancelable, String title, String desc, String pic, String okName, DialogInterface.OnClickListener onOkListener) {
        this(context, cancelable, title, desc, pic, okName, onOkListener, null, null);
    }

    /**
     * cancelName and onCancelListener may be null; a null cancel listener makes refresh hide the
     * cancel button.
     */
    public PicDialog(Context context, boolean cancelable, String title, String desc, String pic, String okName, DialogInterface.OnClickListener onOkListener, String cancelName, DialogInterface.OnClickListener onCancelListener) {
        super(context);
        setCancelable(cancelable);
        mTitle = title;
        mDesc = desc;
        mPic = pic;
        mOkName = okName;
        mOnOkListener = onOkListener;
        mCancelName = cancelName;
        mOnCancelListener = onCancelListener;

        mState = STATE_CANCEL;
    }

    private View.OnClickListener mOnOkListenerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mState = STATE_OK;
            // With keep-on the callback fires now and mState stays STATE_OK, so a later dismissal
            // runs checkListener again and calls the OK listener once more.
            if (mKeepOn) {
                checkListener();
            } else {
                dismiss();
            }
        }
    };
    /**
     * The close icon reports cancel and dismisses whatever mKeepOn is.
     */
    private View.OnClickListener mOnCloseListenerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mState = STATE_CANCEL;
            dismiss();
        }
    };

    private View.OnClickListener mOnCancelListenerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mState = STATE_CANCEL;
            if (mKeepOn) {
                checkListener();
            } else {
                dismiss();
            }
        }
    };
    /**
     * Runs on every dismissal. It stops the timer first so that no Task tick reaches a dismissed
     * dialog, then reports mState.
     */
    private OnDismissListener mOnDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setInterval(null);
            checkListener();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pic);
        // Binding has to come before refresh, which dereferences the bound views.
        ButterKnife.bind(this);

        refresh();
    }

    /**
     * Setters only store a value and return this for chaining; on a dialog that is already created
     * they show only after refresh.
     */
    public PicDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public PicDialog setDesc(String desc) {
        mDesc = desc;
        return this;
    }

    public PicDialog setPic(String pic) {
        mPic = pic;
        return this;
    }

    public PicDialog setOk(String okName, DialogInterface.OnClickListener onOkListener) {
        mOkName = okName;
        mOnOkListener = onOkListener;
        return this;
    }

    public PicDialog setCancel(String cancelName, DialogInterface.OnClickListener onCancelListener) {
        mCancelName = cancelName;
        mOnCancelListener = onCancelListener;
        return this;
    }

    public PicDialog setKeepOn(boolean on) {
        mKeepOn = on;
        return this;
    }

    /**
     * Precondition: onCreate has bound the views, otherwise the view fields are null. Each call
     * also installs mOnDismissListener, replacing any dismiss listener set earlier.
     */
    public void refresh() {
        mTitleTv.setText(mTitle);
        mDescTv.setText(mDesc);
        ImageUtils.displayImage(mPicIv, mPic);

        mOkTv.setText(mOkName);
        mOkTv.setOnClickListener(mOnOkListenerInternal);
        if (mOnCancelListener == null) {
            // With only one button, the OK button gets 50dp side margins; the cast requires its
            // parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mOkTv.getLayoutParams();
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dp2px(50.0);
            mOkTv.requestLayout();

            mCancelTv.setVisibility(View.GONE);
        } else {
            mCancelTv.setText(mCancelName);
            mCancelTv.setOnClickListener(mOnCancelListenerInternal);
        }

        mCloseIv.setOnClickListener(mOnCloseListenerInternal);
        setOnDismissListener(mOnDismissListener);
    }

    /**
     * Replaces any running timer with one for task, so at most one timer runs; a null task only
     * stops the current one.
     */
    public PicDialog setInterval(final Task task) {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        if (task != null) {
            // runs the task every second on the main thread
            mDisposable = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // The first tick arrives at once because the initial delay is 0, and
                            // then one follows every 1000 ms; each tick hands the dialog itself to
                            // the task.
                            task.run(PicDialog.this);
                        }
                    });
        }
        return this;
    }

    /**
     * Maps mState to the matching listener, passing this dialog and the button's view id as the
     * which argument; a null listener is skipped.
     */
    private void checkListener() {
        switch (mState) {
            case STATE_OK:
                if (mOnOkListener != null) {
                    mOnOkListener.onClick(this, R.id.tv_ok);
                }
                break;
            case STATE_CANCEL:
                if (mOnCancelListener != null) {
                    mOnCancelListener.onClick(this, R.id.tv_cancel);
                }
                break;
        }
    }

    /**
     * Callback that runs on the main thread at each timer tick and receives the dialog it belongs
     * to.
     */
    public interface Task {
        void run(PicDialog dialog);
    }
}
