/*
 * SQLiteOpenHelper singleton for the legacy callrecorder.db file, which holds a records table of
 * calls and a whitelist table. getAllCalls reads every call row into ContentValues keyed by the
 * column constants and wraps each row in a CallLog. deleteDB closes the helper and removes the
 * file. The column constants are shared with CallLog, so renaming one here changes both.
 */
package com.prilavio.acr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The database of the older versions. It is only read once, to move its calls into RecordCallDb,
 * and then deleted.
 */
public class Database extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "callrecorder.db";
	private static final int DATABASE_VERSION = 1;

	public static final String CALL_RECORDS_TABLE = "records";
	public static final String CALL_RECORDS_TABLE_ID = "_id";
	public static final String CALL_RECORDS_TABLE_PHONE_NUMBER = "phone_number";
	public static final String CALL_RECORDS_TABLE_RECORDING_PATH = "recording_path";
	public static final String CALL_RECORDS_TABLE_START_DATE = "start_date";
	public static final String CALL_RECORDS_TABLE_END_DATE = "end_date";
	public static final String CALL_RECORDS_TABLE_OUTGOING = "outgoing";

	public static final String WHITELIST_TABLE = "whitelist";
	public static final String WHITELIST_TABLE_ID = "_id";
	public static final String WHITELIST_TABLE_CONTACT_ID = "contact_id";
	public static final String WHITELIST_TABLE_NUMBER = "number";
	public static final String WHITELIST_TABLE_RECORD = "record";

	/**
	 * Process-wide instance, guarded by the synchronized getInstance.
	 */
	private static Database instance;
	/**
	 * Used to find and to delete the database file.
	 */
	private Context context;

	private Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Built on the first call with the application context; later calls return that instance.
	 */
	public static synchronized Database getInstance(Context context) {
		if (instance == null) {
			// The application context is used whatever context the caller passes, so no screen is
			// kept alive by the singleton.
			instance = new Database(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dates are stored as INTEGER milliseconds, and outgoing is 0 or 1 with 0 as the default.
		// getAllCalls reads them back with those types.
		db.execSQL("CREATE TABLE " + CALL_RECORDS_TABLE + " ("
				+ CALL_RECORDS_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CALL_RECORDS_TABLE_PHONE_NUMBER + " TEXT, "
				+ CALL_RECORDS_TABLE_RECORDING_PATH + " TEXT, "
				+ CALL_RECORDS_TABLE_START_DATE + " INTEGER NOT NULL, "
				+ CALL_RECORDS_TABLE_END_DATE + " INTEGER NOT NULL, "
				+ CALL_RECORDS_TABLE_OUTGOING + " INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE " + WHITELIST_TABLE + " ("
				+ WHITELIST_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ WHITELIST_TABLE_CONTACT_ID + " TEXT, "
				+ WHITELIST_TABLE_NUMBER + " TEXT, "
				+ WHITELIST_TABLE_RECORD + " INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The legacy schema has only ever had version 1.
	}

	/**
	 * Every stored call, oldest first. A fresh install has no legacy file: the list is then empty,
	 * and the file is not created just to be read.
	 */
	public ArrayList<CallLog> getAllCalls() {
		ArrayList<CallLog> calls = new ArrayList<CallLog>();
		// Checked first because getReadableDatabase would create the file and run onCreate,
		// leaving an empty database behind.
		if (!context.getDatabasePath(DATABASE_NAME).exists()) {
			return calls;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CALL_RECORDS_TABLE, null, null, null, null, null,
				CALL_RECORDS_TABLE_START_DATE + " ASC");
		try {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				// Each column is looked up by name, so the read does not depend on the column
				// order in the file.
				values.put(CALL_RECORDS_TABLE_ID, cursor.getInt(cursor.getColumnIndex(CALL_RECORDS_TABLE_ID)));
				values.put(CALL_RECORDS_TABLE_PHONE_NUMBER, cursor.getString(cursor.getColumnIndex(CALL_RECORDS_TABLE_PHONE_NUMBER)));
				values.put(CALL_RECORDS_TABLE_RECORDING_PATH, cursor.getString(cursor.getColumnIndex(CALL_RECORDS_TABLE_RECORDING_PATH)));
				values.put(CALL_RECORDS_TABLE_START_DATE, cursor.getLong(cursor.getColumnIndex(CALL_RECORDS_TABLE_START_DATE)));
				values.put(CALL_RECORDS_TABLE_END_DATE, cursor.getLong(cursor.getColumnIndex(CALL_RECORDS_TABLE_END_DATE)));
				// The 0/1 column becomes a Boolean, which CallLog.isOutgoing reads back.
				values.put(CALL_RECORDS_TABLE_OUTGOING, cursor.getInt(cursor.getColumnIndex(CALL_RECORDS_TABLE_OUTGOING)) != 0);
				calls.add(new CallLog(values));
			}
		} finally {
			// Only the cursor is closed in finally; the database itself stays open until deleteDB
			// or close.
			cursor.close();
		}
		return calls;
	}

	/**
	 * Closes the connection and removes the database file. True when the file was deleted.
	 */
	public boolean deleteDB() {
		// Closing first releases the connection that getAllCalls opened, so the file is not held
		// open while it is deleted.
		close();
		return context.deleteDatabase(DATABASE_NAME);
	}
}
