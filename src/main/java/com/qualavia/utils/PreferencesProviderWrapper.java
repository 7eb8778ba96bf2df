/*
 * Adds nothing to PreferencesWrapper, so it reads and writes the same default shared preferences.
 */
package com.qualavia.utils;

import android.content.Context;

/**
 * The default preferences, under the name the main screens use.
 */
public class PreferencesProviderWrapper extends PreferencesWrapper {
	public PreferencesProviderWrapper(Context context) {
		super(context);
	}
}
