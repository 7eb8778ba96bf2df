/*
 * Creates and opens the SQLite database that holds the accounts table, through an
 * SQLiteOpenHelper. The table is made the first time the database opens, with columns that match
 * the keys SipProfile writes and reads. AUTOINCREMENT on id keeps SQLite from reusing the id of a
 * deleted row.
 */
package com.qualavia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualavia.api.SipProfile;

/**
 * The app's SQLite database, which holds the SIP accounts table.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "com.qualavia.db";
	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_ACCOUNTS = "CREATE TABLE IF NOT EXISTS "
			+ SipProfile.ACCOUNTS_TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER, wizard TEXT, display_name TEXT, "
			+ "acc_id TEXT, reg_uri TEXT, proxies TEXT, realm TEXT, username TEXT, data TEXT, "
			+ "scheme TEXT, use_srtp INTEGER, use_zrtp INTEGER, datatype INTEGER, transport INTEGER)";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_ACCOUNTS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final DatabaseHelper helper;

	public DBAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Opens the database, creating it on first use, and gives it.
	 */
	public SQLiteDatabase open() {
		// getWritableDatabase keeps the opened database, so every open call from the provider
		// reuses one connection until close.
		return helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}
}
