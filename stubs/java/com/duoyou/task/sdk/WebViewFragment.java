/*
 * Stand-in for the Duoyou task/ad-wall SDK, which is not on any registry here.
 * com.duoyou.task.sdk.WebViewFragment: the page that would show the ad wall's task list. There
 * are no tasks (no ad network behind it), so the page is an empty frame.
 */
package com.duoyou.task.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WebViewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
