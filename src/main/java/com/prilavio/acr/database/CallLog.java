/*
 * Read-only view of one legacy call row. It turns the stored millisecond dates into Calendar
 * objects and the outgoing flag into a boolean. Rows are built by Database.getAllCalls.
 */
package com.prilavio.acr.database;

import android.content.ContentValues;

import java.util.Calendar;

/**
 * One row of the legacy calls table, held the same way as Whitelist: a map keyed by the
 * Database column names.
 */
public class CallLog {
	private ContentValues content;

	public CallLog(ContentValues content) {
		super();
		this.content = content;
	}

	public String getPhoneNumber() {
		return content.getAsString(Database.CALL_RECORDS_TABLE_PHONE_NUMBER);
	}

	public String getPathToRecording() {
		return content.getAsString(Database.CALL_RECORDS_TABLE_RECORDING_PATH);
	}

	/**
	 * The start is stored as epoch milliseconds.
	 */
	public Calendar getStartTime() {
		Calendar calendar = Calendar.getInstance();
		// Database.getAllCalls always puts both dates, so for rows it built this unboxing never
		// meets a null.
		calendar.setTimeInMillis(content.getAsLong(Database.CALL_RECORDS_TABLE_START_DATE));
		return calendar;
	}

	public Calendar getEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(content.getAsLong(Database.CALL_RECORDS_TABLE_END_DATE));
		return calendar;
	}

	public boolean isOutgoing() {
		// getAllCalls stores this value as a Boolean made from the 0/1 column.
		return content.getAsBoolean(Database.CALL_RECORDS_TABLE_OUTGOING);
	}

	@Override
	public String toString() {
		return "CallLog{" + "content=" + content.toString() + '}';
	}
}
