/*
 * Holds one whitelist entry as ContentValues keyed by Database column names, with getters and
 * setters reading and writing that map. A new entry starts with isNew true and its record flag
 * false.
 */
package com.prilavio.acr.database;

import android.content.ContentValues;

public class Whitelist {
	private ContentValues content;
	boolean isNew;

	public Whitelist() {
		super();
		this.isNew = true;
		this.content = new ContentValues();
		content.put(Database.WHITELIST_TABLE_RECORD, false);
	}

	public String getContactId() {
		return content.getAsString(Database.WHITELIST_TABLE_CONTACT_ID);
	}

	public ContentValues getContent() {
		return content;
	}

	public int getId() {
		// Only valid once an id has been put, since unboxing a missing value throws.
		return content.getAsInteger(Database.WHITELIST_TABLE_ID);
	}

	public String getNumber() {
		return content.getAsString(Database.WHITELIST_TABLE_NUMBER);
	}

	public boolean isRecordable() {
		return content.getAsBoolean(Database.WHITELIST_TABLE_RECORD);
	}

	public void setContactId(String contactId) {
		content.put(Database.WHITELIST_TABLE_CONTACT_ID, contactId);
	}

	public void setNumber(String number) {
		content.put(Database.WHITELIST_TABLE_NUMBER, number);
	}

	public void setRecordable(boolean isRecordable) {
		content.put(Database.WHITELIST_TABLE_RECORD, isRecordable);
	}

	@Override
	public String toString() {
		return "Whitelist{" + "isNew=" + isNew + ", content=" + content.toString() + '}';
	}
}
