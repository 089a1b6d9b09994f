/*
 * Popup that offers taking a photo, picking one from the gallery, or cancelling. Each button, and
 * any tap outside, dismisses the dialog. The two photo choices pass the fragment given at
 * construction on to TimelinePhotoPermissions.
 */
package com.aldator.timiclient.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.BasePopupDialog;

public class AddItemDialog extends BasePopupDialog implements View.OnClickListener {

    /**
     * The target for both photo requests, so it must not be null when the photo buttons are
     * pressed.
     */
    private TimelineFragment mTimelineFragment;

    public AddItemDialog(Context context,TimelineFragment fragment) {
        super(context);
        mTimelineFragment = fragment;
    }


    @Override
    protected View getPopupView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.pw_add_item_image, container, false);
        view.findViewById(R.id.bn_takePic).setOnClickListener(this);
        view.findViewById(R.id.bn_gallery).setOnClickListener(this);
        view.findViewById(R.id.bn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    protected void onClickOutside() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_cancel:
                dismiss();
                break;
            case R.id.bn_takePic:
                // The request is started before the popup is dismissed, while the fragment
                // reference is still in use.
                TimelinePhotoPermissions.requestCameraImage(mTimelineFragment);
                dismiss();
                break;
            case R.id.bn_gallery:
                TimelinePhotoPermissions.requestAlbumImage(mTimelineFragment);
                dismiss();
                break;
        }
    }
}
