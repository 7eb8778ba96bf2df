/*
 * Serves the accounts table to content resolvers, with DBAdapter behind it, and opens the database
 * on each call. where and whereArgs turn a single-account URI into an id=? condition. That
 * condition goes first, ahead of any selection from the caller, so the selection text and its
 * arguments line up. Each write then notifies observers of the URI, so cursors set up by query can
 * refresh.
 */
package com.qualavia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.qualavia.api.SipProfile;

/**
 * The SIP accounts: SipProfile.ACCOUNT_URI for all of them, ACCOUNT_ID_URI_BASE/<id> for one.
 */
public class AccountsProvider extends ContentProvider {
	/**
	 * Codes that URI_MATCHER returns: the bare table path, or the table path followed by an id
	 * made only of digits, as # requires.
	 */
	private static final int ACCOUNTS = 1;
	private static final int ACCOUNT_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(SipProfile.AUTHORITY, SipProfile.ACCOUNTS_TABLE_NAME, ACCOUNTS);
		URI_MATCHER.addURI(SipProfile.AUTHORITY, SipProfile.ACCOUNTS_TABLE_NAME + "/#", ACCOUNT_ID);
	}

	private DBAdapter database;

	@Override
	public boolean onCreate() {
		database = new DBAdapter(getContext());
		return true;
	}

	/**
	 * The selection, narrowed to the row of the uri when it names one.
	 */
	private static String where(Uri uri, String selection) {
		if (URI_MATCHER.match(uri) == ACCOUNTS) {
			return selection;
		}
		// Any other URI, including one whose id is not all digits, is rejected before any SQL
		// runs.
		if (URI_MATCHER.match(uri) != ACCOUNT_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's selection is bracketed so that an OR inside it cannot get around the id
		// condition; "active=1" becomes "id=? AND (active=1)".
		return TextUtils.isEmpty(selection) ? "id=?" : "id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != ACCOUNT_ID) {
			return selectionArgs;
		}
		// The id goes first to match the leading ? of where; accounts/7 with args {"1"} gives
		// {"7","1"}.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = database.open().query(SipProfile.ACCOUNTS_TABLE_NAME, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets resolvers that watch this URI see the changes that insert, update and delete
		// announce.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// A single row gets the item MIME type, and anything else gets the directory type.
		return (URI_MATCHER.match(uri) == ACCOUNT_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
				+ "vnd.qualavia.account";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts only go to the table URI, and the URI returned carries the new row id.
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = database.open().insert(SipProfile.ACCOUNTS_TABLE_NAME, null, values);
		Uri account = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
		getContext().getContentResolver().notifyChange(account, null);
		return account;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = database.open().update(SipProfile.ACCOUNTS_TABLE_NAME, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.open().delete(SipProfile.ACCOUNTS_TABLE_NAME,
				where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
