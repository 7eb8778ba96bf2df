/*
 * Writes one boolean setting to the default shared preferences through a new PreferencesWrapper,
 * committed before the call returns.
 */
package com.qualavia.api;

import android.content.Context;

import com.qualavia.utils.PreferencesWrapper;

/**
 * Writes SIP settings to the app's preferences.
 */
public class SipConfigManager {
	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
		new PreferencesWrapper(context).setPreferenceBooleanValue(key, value);
	}
}
