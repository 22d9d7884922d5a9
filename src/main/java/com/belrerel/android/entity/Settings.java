/*
 * Row model for the settings table. The Cursor constructor reads id, passcode and startup_window
 * by position, in the same order as DB_COLUMNS and the table created by DatabaseHandler. The other
 * constructors build a row in memory.
 */
package com.belrerel.android.entity;

import android.database.Cursor;

public class Settings
{

    public static final String TABLE_NAME = "settings";
    public static final String KEY_ID = "id";
    public static final String KEY_PASSCODE = "passcode";
    public static final String KEY_STARTUP_WINDOW = "startup_window";

    public static final String[] DB_COLUMNS = new String[] {
            KEY_ID,
            KEY_PASSCODE,
            KEY_STARTUP_WINDOW
    };

    private long id;
    private String passcode;
    private String startupWindow;

    /**
     * Only this constructor sets the "dictate" default. Settings(String passcode) leaves
     * startupWindow null.
     */
    public Settings() {
        this.startupWindow = "dictate";
    }

    public Settings(String passcode) {
        this.passcode = passcode;
    }

    public Settings(String passcode, String startUpWindow) {
        this.passcode = passcode;
        this.startupWindow = startUpWindow;
    }

    /**
     * The id is read as text and parsed with Integer.parseInt, so a null or non-numeric id throws
     * NumberFormatException.
     */
    public Settings(Cursor c) {
        this.setId(Integer.parseInt(c.getString(0)));
        this.setPasscode(c.getString(1));
        this.setStartupWindow(c.getString(2));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public String getStartupWindow() {
        return startupWindow;
    }

    public void setStartupWindow(String startupWindow) {
        this.startupWindow = startupWindow;
    }

}
