/*
 * Keeps the app settings, a passcode and the startup window, in the settings table.
 * getSavedSettings reads the whole table and returns only the first row, so that row serves as the
 * saved settings and any later rows are never returned by it. Changes are written back by id
 * through update.
 */
package com.belrerel.android.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.android.entity.Settings;
import com.belrerel.android.interfaces.EntityConvertible;

import java.util.ArrayList;
import java.util.List;

public class SettingsDataSource extends AbstractDatasource implements EntityConvertible<Settings> {

	public SettingsDataSource(Context context) {
		super(context, "settings", Settings.DB_COLUMNS);
	}

	public long insert(Settings entity) {
		ContentValues values = getContentValues(entity);
		return _insert(values);
	}

	/**
	 * Rewrites passcode and startup_window on the row whose id matches, and returns false when no
	 * row has that id.
	 */
	public boolean update(Settings settings) {
		ContentValues values = getContentValues(settings);
		String condition = "id" + EQUALS + settings.getId();
		return _update(values, condition);
	}

	/**
	 * Returns null while the table has no rows.
	 */
	public Settings getSavedSettings() {
		Cursor cursor = _findAll();
		return convertCursorToObject(cursor);
	}

	@Override
	public Settings convertCursorToObject(Cursor cursor) {
		Settings settings = null;
		if (cursor.moveToFirst()) {
			settings = new Settings(cursor);
		}
		cursor.close();
		return settings;
	}

	// Helpers
	private ContentValues getContentValues(Settings settings) {
		ContentValues cv = new ContentValues();
		cv.put("passcode", settings.getPasscode());
		cv.put("startup_window", settings.getStartupWindow());
		return cv;
	}

	@Override
	public List<Settings> convertCursorToList(Cursor cursor) {
		List<Settings> settings = new ArrayList<Settings>();
		if (cursor.moveToFirst()) {
			do {
				Settings setting = new Settings(cursor);
				settings.add(setting);
			} while (cursor.moveToNext());

		}
		cursor.close();
		return settings;
	}

}
