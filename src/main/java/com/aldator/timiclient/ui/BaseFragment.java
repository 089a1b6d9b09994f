package com.aldator.timiclient.ui;

import android.app.Fragment;
import android.content.Context;

import com.aldator.timiclient.utils.ToastUtils;

/**
 * Base of MainActivity's pages. MainActivity calls onSelect when a page becomes the current one
 * (page change and onStart); pages override it to refresh.
 */
public class BaseFragment extends Fragment implements MainActivity.PageListener {

    @Override
    public void onSelect() {
    }

    // 1秒
    public void toast(Context context, String msg) {
        ToastUtils.showToast(context, msg, 1000);
    }
}
