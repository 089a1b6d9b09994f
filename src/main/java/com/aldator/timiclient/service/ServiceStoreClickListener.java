/*
 * Click listener that opens the service store through ServiceStoreLauncher for its activity field,
 * which must be set beforehand.
 */
package com.aldator.timiclient.service;

import android.app.Activity;
import android.view.View;

final class ServiceStoreClickListener implements View.OnClickListener {
    Activity activity;

    @Override
    public void onClick(View v) {
        ServiceStoreLauncher.launchServiceStore(activity);
    }
}
