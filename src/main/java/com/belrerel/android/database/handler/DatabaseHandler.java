/*
 * Creates and versions the app's SQLite database, which holds four tables: recordings, user,
 * settings and category. SQLiteOpenHelper calls onCreate the first time the database is opened. It
 * calls onUpgrade when the stored version is lower than DATABASE_VERSION. That upgrade drops all
 * four tables and rebuilds them, so every stored row is lost. The recordings and settings table
 * names come from constants on Recording and Settings, whose cursor constructors read columns by
 * position in the order declared here.
 */
package com.belrerel.android.database.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrerel.android.entity.Recording;
import com.belrerel.android.entity.Settings;

public class DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes existing installs run onUpgrade, which deletes all saved data.
	 */
	private static final int DATABASE_VERSION = 9;
	private static final String DATABASE_NAME = "dictate2us";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.d("db onCreate", "onCreateInvoked");
		db.execSQL(getRecordingTable());
		db.execSQL(getUserTable());
		db.execSQL(getSettingsTable());
		db.execSQL(getCategoryTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Recording.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS " + Settings.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS category");
        Log.d("db OnUpgrade", "Upgrade Successfully ");
        // Reusing onCreate keeps the rebuilt schema identical to the one a fresh install gets.
        onCreate(db);

	}

	/**
	 * Column order must match Recording.DB_COLUMNS and the index reads in Recording(Cursor), so a
	 * new column has to be added in all three places at the same position.
	 */
	private final String getRecordingTable() {
		return "CREATE TABLE " + Recording.TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"date_recorded TEXT, filename TEXT, status TEXT, total_chunks INTEGER, last_chunk_sent INTEGER, " +
				"file_length INTEGER, file_size INTEGER, date_uploaded TEXT, worktype TEXT, notes TEXT," +
				"others TEXT, file_path TEXT,category_id INTEGER, file_hash TEXT)";
	}
	
	private final String getUserTable() {
		return "CREATE TABLE user(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"username TEXT, password TEXT, first_name TEXT, last_name TEXT, email TEXT, company_id INTEGER)";
	}

    private final String getSettingsTable() {
        return "CREATE TABLE " + Settings.TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "passcode TEXT, startup_window TEXT)";
    }

    private final String getCategoryTable() {
        return "CREATE TABLE category(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT)";
    }
}
