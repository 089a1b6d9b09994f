/*
 * A dialog button listener that opens the system wireless settings screen through the context
 * field, which has to be set before any click arrives.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WirelessSettingsClickListener implements DialogInterface.OnClickListener {

    Context context ;
	
	WirelessSettingsClickListener() {
		
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
	}
}
