/*
 * Keeps the nightly update check's records in the default shared preferences: when the last check
 * ran, and whether the user turned checks off. isNightlyBuild reads the installed versionName.
 * getUpdaterPopup stamps the time of the check and returns null, so callers must cope with having
 * no popup.
 */
package com.qualavia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The update check of nightly builds. No update source is named, so a check finds no update.
 */
public class NightlyUpdater {
	private static final String LAST_CHECK = "nightly_last_check";
	private static final String IGNORE_CHECK = "nightly_ignore_check";

	/**
	 * Shows an update offer; run on the UI thread.
	 */
	public interface UpdaterPopupLauncher extends Runnable {
	}

	private final SharedPreferences prefs;

	public NightlyUpdater(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * True when the build's versionName says nightly.
	 */
	public static boolean isNightlyBuild(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A missing versionName counts as not nightly, while a name such as "2.0-nightly"
			// matches.
			return info.versionName != null && info.versionName.contains("nightly");
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean ignoreCheckByUser() {
		return prefs.getBoolean(IGNORE_CHECK, false);
	}

	public long lastCheck() {
		// Gives 0 when no check has ever been recorded.
		return prefs.getLong(LAST_CHECK, 0);
	}

	/**
	 * Records the check. There is no update to offer, so it gives no popup.
	 */
	public UpdaterPopupLauncher getUpdaterPopup(boolean fromUser) {
		prefs.edit().putLong(LAST_CHECK, System.currentTimeMillis()).commit();
		return null;
	}
}
