/*
 * Holds one SIP account and moves it between plain fields and the accounts table, which is reached
 * through the content provider at ACCOUNT_URI. getDbContentValues turns the fields into a row and
 * joins proxies with '|'. getAllProfiles queries the provider and passes each row to fromCursor,
 * which fills only the columns the projection brought and splits proxies apart again. Fields left
 * out of the projection keep their defaults, such as id -1 and active true.
 */
package com.qualavia.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A SIP account, stored as a row of the accounts table.
 */
public class SipProfile {
	public static final String AUTHORITY = "com.qualavia.db";
	public static final String ACCOUNTS_TABLE_NAME = "accounts";
	/**
	 * All the accounts; ACCOUNT_ID_URI_BASE with an id appended is one of them.
	 */
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNTS_TABLE_NAME);
	public static final Uri ACCOUNT_ID_URI_BASE = ACCOUNT_URI;

	private static final String PROXIES_SEPARATOR = "|";

	/**
	 * -1 means the account is not stored yet, so getDbContentValues leaves id out and the database
	 * assigns one.
	 */
	public long id = -1;
	public boolean active = true;
	public String wizard;
	public String display_name;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	/**
	 * The password.
	 */
	public String data;
	public String scheme;
	public int use_srtp;
	public int use_zrtp;
	public int datatype;
	public int transport;

	public ContentValues getDbContentValues() {
		ContentValues values = new ContentValues();
		if (id != -1) {
			values.put("id", id);
		}
		values.put("active", active ? 1 : 0);
		values.put("wizard", wizard);
		values.put("display_name", display_name);
		values.put("acc_id", acc_id);
		values.put("reg_uri", reg_uri);
		// Proxies are stored as one text, so {"a","b"} becomes "a|b"; a null array stays null
		// rather than becoming an empty text.
		values.put("proxies", proxies == null ? null : android.text.TextUtils.join(PROXIES_SEPARATOR, proxies));
		values.put("realm", realm);
		values.put("username", username);
		values.put("data", data);
		values.put("scheme", scheme);
		values.put("use_srtp", use_srtp);
		values.put("use_zrtp", use_zrtp);
		values.put("datatype", datatype);
		values.put("transport", transport);
		return values;
	}

	/**
	 * The stored profiles, with the columns of the projection (null for all), only the active
	 * ones if asked.
	 */
	public static ArrayList<SipProfile> getAllProfiles(Context context, boolean onlyActive, String[] projection) {
		ArrayList<SipProfile> profiles = new ArrayList<SipProfile>();
		Cursor c = context.getContentResolver().query(ACCOUNT_URI, projection,
				onlyActive ? "active=?" : null, onlyActive ? new String[] { "1" } : null, "id");
		// A null cursor gives an empty list instead of an error, and the finally below closes the
		// cursor even when a row fails to convert.
		if (c == null) {
			return profiles;
		}
		try {
			while (c.moveToNext()) {
				profiles.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return profiles;
	}

	private static SipProfile fromCursor(Cursor c) {
		SipProfile profile = new SipProfile();
		// Columns are matched by name rather than position, so any projection works and unknown
		// columns are skipped; in the active column, any value other than 1 reads as inactive.
		for (int i = 0; i < c.getColumnCount(); i++) {
			String column = c.getColumnName(i);
			if (column.equals("id")) {
				profile.id = c.getLong(i);
			} else if (column.equals("active")) {
				profile.active = c.getInt(i) == 1;
			} else if (column.equals("wizard")) {
				profile.wizard = c.getString(i);
			} else if (column.equals("display_name")) {
				profile.display_name = c.getString(i);
			} else if (column.equals("acc_id")) {
				profile.acc_id = c.getString(i);
			} else if (column.equals("reg_uri")) {
				profile.reg_uri = c.getString(i);
			} else if (column.equals("proxies")) {
				String proxies = c.getString(i);
				// The separator is escaped because split takes a regular expression, where a bare
				// | would split between every character; "a|b" gives {"a","b"}.
				profile.proxies = proxies == null ? null : proxies.split("\\" + PROXIES_SEPARATOR);
			} else if (column.equals("realm")) {
				profile.realm = c.getString(i);
			} else if (column.equals("username")) {
				profile.username = c.getString(i);
			} else if (column.equals("data")) {
				profile.data = c.getString(i);
			} else if (column.equals("scheme")) {
				profile.scheme = c.getString(i);
			} else if (column.equals("use_srtp")) {
				profile.use_srtp = c.getInt(i);
			} else if (column.equals("use_zrtp")) {
				profile.use_zrtp = c.getInt(i);
			} else if (column.equals("datatype")) {
				profile.datatype = c.getInt(i);
			} else if (column.equals("transport")) {
				profile.transport = c.getInt(i);
			}
		}
		return profile;
	}
}
