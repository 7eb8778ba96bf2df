/*
 * Turns a SIP URI into the matching contact's display name and custom ringtone. It strips the URI
 * down to its user part and queries the contacts phone lookup. If the query throws any runtime
 * failure, such as a missing permission, the info stays empty instead of the call throwing.
 */
package com.qualavia.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * What the contacts know of a caller.
 */
public class CallerInfo {
	public String name;
	public boolean contactExists = false;
	public Uri contactRingtoneUri;

	/**
	 * Looks the user part of the SIP URI up in the contacts. No match, or no contacts provider,
	 * gives contactExists false.
	 */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		CallerInfo info = new CallerInfo();
		String user = sipUri;
		// The user part is the text after "sip:" and before '@', so "sip:1234@host" gives "1234"
		// and a bare "1234" passes unchanged.
		int scheme = user.indexOf("sip:");
		if (scheme >= 0) {
			user = user.substring(scheme + 4);
		}
		int at = user.indexOf('@');
		if (at >= 0) {
			user = user.substring(0, at);
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(user)),
					new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.CUSTOM_RINGTONE },
					null, null, null);
			if (c != null && c.moveToFirst()) {
				info.contactExists = true;
				info.name = c.getString(0);
				String ringtone = c.getString(1);
				if (ringtone != null) {
					info.contactRingtoneUri = Uri.parse(ringtone);
				}
			}
		} catch (RuntimeException e) {
			info.contactExists = false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}
}
