/*
 * Photo action dialog built on BasePopupDialog. getPopupView inflates the menu layout and routes
 * all four buttons to this class's onClick. onClick forwards the matching EventListener callback
 * when a listener is set, then dismisses. show(boolean) shows the dialog and decides whether the
 * delete button appears.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldator.timiclient.R;

public class SelectPicDialog extends BasePopupDialog implements View.OnClickListener {

    protected Button mFromAlbumBtn;
    protected Button mFromCameraBtn;
    protected Button mDeleteBtn;
    protected Button mCancelBtn;

    public interface EventListener {
        void onTakePhotoFromAlbum();

        void onTakePhotoFromCamera();

        void onDelete();

        void onCancel();
    }

    /**
     * May be null; every callback site checks for that, and the dialog dismisses either way.
     */
    protected EventListener mEventListener;


    public SelectPicDialog(Context context) {
        super(context);
    }

    @Override
    protected View getPopupView(LayoutInflater llf, ViewGroup parent) {
        // The button fields are assigned here, and show(boolean) depends on mDeleteBtn having been
        // set.
        View contentView = llf.inflate(R.layout.popwindow_new, parent, false);

        mFromAlbumBtn = (Button) contentView.findViewById(R.id.btn_pick_photo);
        mFromCameraBtn = (Button) contentView.findViewById(R.id.btn_take_photo);
        mDeleteBtn = (Button) contentView.findViewById(R.id.btn_del);
        mCancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);

        mFromAlbumBtn.setOnClickListener(this);
        mFromCameraBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        return contentView;
    }

    @Override
    protected void onClickOutside() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Each handled button calls the listener before dismissing, so the callback runs while the
        // dialog is still up.
        switch (v.getId()) {
            case R.id.btn_pick_photo:
                if (mEventListener != null) {
                    mEventListener.onTakePhotoFromAlbum();
                }

                dismiss();

                break;
            case R.id.btn_take_photo:
                if (mEventListener != null) {
                    mEventListener.onTakePhotoFromCamera();
                }

                dismiss();
                break;
            case R.id.btn_cancel:
                if (mEventListener != null) {
                    mEventListener.onCancel();
                }

                // 取消弹出框
                dismiss();
                break;
            case R.id.btn_del:
                if (mEventListener != null) {
                    mEventListener.onDelete();
                }

                // 取消弹出框
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The delete button's visibility is set after super.show(), so each call decides it again.
     */
    public void show(boolean showDelete) {
        super.show();
        if (showDelete) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

}
