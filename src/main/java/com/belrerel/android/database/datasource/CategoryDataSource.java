/*
 * Reads and writes rows of the category table as Category objects. It uses the generic helpers of
 * AbstractDatasource and turns each returned cursor into one object or a list. Only the name
 * column is written, so the database assigns the id on insert.
 */
package com.belrerel.android.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.android.entity.Category;
import com.belrerel.android.interfaces.EntityConvertible;

import java.util.ArrayList;
import java.util.List;

public class CategoryDataSource extends AbstractDatasource implements EntityConvertible<Category> {

	public CategoryDataSource(Context context) {
		super(context, "category", Category.DB_COLUMNS);
	}

	public long insert(Category entity) {
		ContentValues values = getContentValues(entity);
		return _insert(values);
	}

	public boolean delete(Category entity) {
		String condition = "id" + EQUALS + entity.getId();
		return _delete(condition);
	}

	/**
	 * Returns the first matching row, or null when no category has that id.
	 */
	public Category find(Long entityId) {
		String condition = "id" + EQUALS + " " + entityId;
		Cursor cursor = _findAllByFields(condition);
		return convertCursorToObject(cursor);
	}

	/**
	 * Lists every category, sorted by name in ascending order.
	 */
	public List<Category> findAll() {
		Cursor cursor = _findAllByFieldsWithOrder(null, "name" + " ASC");
		return convertCursorToList(cursor);
	}

	// Helper method
	private ContentValues getContentValues(Category category) {
		ContentValues cv = new ContentValues();
		cv.put("name", category.getName());
		return cv;
	}

	@Override
	public Category convertCursorToObject(Cursor cursor) {
		Category category = null;
		if (cursor.moveToFirst()) {
			category = new Category(cursor);
		}
		cursor.close();
		return category;
	}

	@Override
	public List<Category> convertCursorToList(Cursor cursor) {
		List<Category> categories = new ArrayList<Category>();
		if (cursor.moveToFirst()) {
			do {
				Category category = new Category(cursor);
				categories.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return categories;
	}

}
