/*
 * Reads and writes string values in one private SharedPreferences file named by prefsName, which
 * is looked up again on each call.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	/**
	 * Public and mutable, so changing it sends later reads and writes to a different preferences
	 * file.
	 */
	public static String prefsName = "TrineaAndroidCommon";

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static String getString(Context context, String key) {
		// Returns null when the key has never been stored.
		return getStringWithDefault(context, key, null);
	}

	public static String getStringWithDefault(Context context, String key,
			String defValue) {
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}
}
