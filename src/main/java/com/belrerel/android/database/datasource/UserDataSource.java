/*
 * Persists the user's account details in the user table and reads them back as User objects.
 * getSavedUser returns the first row in the table, or null when none is stored. findUserByFields
 * instead filters with raw condition strings joined by generateQueryString. Writes copy the
 * username, password, names, email and company id, and leave id to the database.
 */
package com.belrerel.android.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.android.entity.User;
import com.belrerel.android.interfaces.EntityConvertible;

import java.util.ArrayList;
import java.util.List;

public class UserDataSource extends AbstractDatasource implements EntityConvertible<User> {

	public UserDataSource(Context context) {
		super(context, "user", User.DB_COLUMNS);
	}

	public long insert(User entity) {
		ContentValues values = getContentValues(entity);
		return _insert(values);
	}

	/**
	 * Matches on the user's id, so the User passed in must carry the id that was read from the
	 * table. Returns true only when a row changed.
	 */
	public boolean update(User user) {
		ContentValues values = getContentValues(user);
		String condition = "id" + EQUALS + user.getId();
		return _update(values, condition);
	}

	public User getSavedUser() {
		Cursor cursor = _findAll();
		return convertCursorToObject(cursor);
	}

	/**
	 * With ANDing, every condition, such as a username check and an email check, must hold. Only
	 * the first matching row is returned, or null when none match.
	 */
	public User findUserByFields(boolean conditionsWillBeANDed, String... conditions) {
		String queryString = generateQueryString(conditionsWillBeANDed, conditions);
		Cursor cursor = _findAllByFields(queryString);
		return convertCursorToObject(cursor);
	}

	private ContentValues getContentValues(User user) {
		ContentValues cv = new ContentValues();

		cv.put("username", user.getUsername());
		cv.put("password", user.getPassword());
		cv.put("first_name", user.getFirstName());
		cv.put("last_name", user.getLastName());
		cv.put("email", user.getEmail());
		cv.put("company_id", user.getCompanyId());

		return cv;
	}

	@Override
	public User convertCursorToObject(Cursor cursor) {
		User user = null;
		if (cursor.moveToFirst()) {
			user = new User(cursor);
		}
		cursor.close();
		return user;
	}

	@Override
	public List<User> convertCursorToList(Cursor cursor) {
		List<User> users = new ArrayList<User>();
		if (cursor.moveToFirst()) {
			do {
				User user = new User(cursor);
				users.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return users;
	}
}
