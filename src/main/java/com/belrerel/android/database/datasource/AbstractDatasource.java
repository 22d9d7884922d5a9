/*
 * Wraps one SQLite table for the typed data sources. The constructor fixes the table name and
 * column list, open() obtains a writable database from DatabaseHandler, and the protected helpers
 * run reads and writes on that table. Subclasses pass WHERE text in as raw strings with no bound
 * arguments. open() must be called before any query, count or write, because database stays null
 * until then.
 */
package com.belrerel.android.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belrerel.android.database.handler.DatabaseHandler;
import com.belrerel.android.util.StringHelper;

public class AbstractDatasource {
	private DatabaseHandler dbHandler;
	protected final String TABLE_NAME;
	protected final String[] FIELDS;

	private SQLiteDatabase database;
	protected static final String EQUALS = "=";

	public AbstractDatasource(Context context, String table, String[] fields) {
		dbHandler = new DatabaseHandler(context);
		TABLE_NAME = table;
		FIELDS = fields;
	}

	public void open() throws SQLException {
		database = dbHandler.getWritableDatabase();
	}

	public void close() {
		dbHandler.close();
	}

	protected Cursor _findAll() {
		return _findAllByFieldsWithOrder(null, null);
	}

	protected Cursor _findAllByFields(String conditions) {
		return _findAllByFieldsWithOrder(conditions, null);
	}

	/**
	 * A null conditions string returns every row, and a null orderBy leaves the row order to
	 * SQLite. Every column in FIELDS is selected.
	 */
	protected Cursor _findAllByFieldsWithOrder(String conditions, String orderBy) {
		return database.query(TABLE_NAME, FIELDS, conditions, null, null, null, orderBy);
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	protected long _insert(ContentValues values) {
		return database.insert(TABLE_NAME, null, values);
	}

	/**
	 * Returns true when at least one row matched the conditions and was changed.
	 */
	protected boolean _update(ContentValues values, String conditions) {
		return database.update(TABLE_NAME, values, conditions, null) > 0;
	}

	protected boolean _delete(String conditions) {
		return database.delete(TABLE_NAME, conditions, null) > 0;
	}
	
	
	
	public void deleteAll()
	{
		database.delete(TABLE_NAME, null, null);
		
	}
	
	/**
	 * Counts by loading every row into a cursor and reading its row count, then closes the cursor.
	 */
	public int getTotalCount(){
		
		String countQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
	}
	
	/**
	 * A null or empty filter counts the whole table. Otherwise the filter text is appended after
	 * WHERE exactly as written.
	 */
	public int getCountByFilter(String queryFilter){
		
		String countQuery = "SELECT * FROM " + TABLE_NAME;
		if(StringHelper.isNotEmpty(queryFilter))
        countQuery += " WHERE "+ queryFilter;
 
        Cursor cursor = database.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
	}
	

	/**
	 * Joins the conditions with and or with or. For {status=1, category_id=2} with ANDing, the
	 * loop builds "status=1 and category_id=2 and ", and the cut at the last connector leaves
	 * "status=1 and category_id=2". A null array returns null, which the query helpers treat as no
	 * filter.
	 */
	protected String generateQueryString(Boolean conditionsWillBeANDed, String[] conditions) {
		if (conditions != null) {
			String queryString = "";
			String conditionsConnector;
			
			if(conditionsWillBeANDed)
			conditionsConnector = " and "; 
			else conditionsConnector = " or ";

			for (int i = 0; i < conditions.length; i++) {
				queryString += conditions[i] + conditionsConnector;
			}

			// cut the ending AND or OR of the query
			queryString = queryString.substring(0, queryString.lastIndexOf(conditionsConnector));

			return queryString;
		}
		return null;

	}
	
	//To find out if db is open;
	public boolean isOpen() {
		return database != null && database.isOpen();
	}

}
