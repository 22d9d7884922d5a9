/*
 * A category row from the category table, read from a cursor or built in code, whose name is also
 * its display text; the name-only constructor leaves id at 0, the default for a long.
 */
package com.belrerel.android.entity;

import android.database.Cursor;

public class Category {

	public static final String TABLE_NAME = "category";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";

	/**
	 * Category(Cursor) reads columns by position, so queries must project them in this order.
	 */
	public static final String[] DB_COLUMNS = new String[] {
			KEY_ID,
			KEY_NAME
	};

	private long id;
	private String name;

	public Category(Cursor c) {
		this.id = c.getLong(0);
		this.name = c.getString(1);
	}

	public Category(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Category(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name is the category's text in the recorder's spinner.
	 */
	@Override
	public String toString() {
		return name;
	}
}
