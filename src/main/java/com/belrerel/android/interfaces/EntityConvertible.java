/*
 * Contract for turning a database Cursor into one entity of type T or into a list of them.
 */
package com.belrerel.android.interfaces;

import android.database.Cursor;

import java.util.List;

public interface EntityConvertible<T> {

    public T convertCursorToObject(Cursor cursor);

    public List<T> convertCursorToList(Cursor cursor);
}
