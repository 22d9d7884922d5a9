/*
 * Stores Recording objects in the recordings table and reads them back, including the upload
 * progress columns: status, total chunks and last chunk sent. Callers look rows up by id, by raw
 * condition strings joined through generateQueryString, or fetch every row. Each cursor is turned
 * into a Recording or a list and is closed here. insert and update share one mapping from fields
 * to columns that never includes id, so the database assigns id, and update uses it only in the
 * WHERE clause.
 */
package com.belrerel.android.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrerel.android.entity.Recording;
import com.belrerel.android.interfaces.EntityConvertible;
import com.belrerel.android.util.DateConverter;
import com.belrerel.android.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordingDataSource extends AbstractDatasource implements EntityConvertible<Recording> {

	public RecordingDataSource(Context context) {
		super(context, "recordings", Recording.DB_COLUMNS);
	}

	public long insert(Recording entity) {
		ContentValues values = getContentValues(entity);
		return _insert(values);
	}

	/**
	 * Returns true only when a row with this id was removed.
	 */
	public boolean delete(Recording entity) {
		String condition = "id" + EQUALS + entity.getId();
		return _delete(condition);
	}

	public boolean update(Recording recording) {
		ContentValues values = getContentValues(recording);
		String condition = "id" + EQUALS + recording.getId();
		return _update(values, condition);
	}

	public Recording find(Long entityId) {
		String condition = "id" + EQUALS + " " + entityId;
		Cursor cursor = _findAllByFields(condition);
		return convertCursorToObject(cursor);
	}

	/**
	 * Returns only the first row the combined conditions match, or null when none match. Each
	 * condition is a raw SQL fragment of the form column=value.
	 */
	public Recording findByFields(boolean conditionsWillBeANDed, String... conditions) {
		String queryString = generateQueryString(conditionsWillBeANDed, conditions);
		Cursor cursor = _findAllByFields(queryString);
		return convertCursorToObject(cursor);
	}

	/**
	 * orderBy comes before the conditions because a varargs parameter must be last. It takes ORDER
	 * BY text without the keyword, for example date_recorded DESC.
	 */
	public List<Recording> findAllByFieldsWithOrder(boolean conditionsWillBeANDed, String orderBy, String... conditions) {
		String queryString = generateQueryString(conditionsWillBeANDed, conditions);
		Cursor cursor = _findAllByFieldsWithOrder(queryString, orderBy);
		return convertCursorToList(cursor);
	}

	public List<Recording> findAll() {
		Cursor cursor = _findAll();
		return convertCursorToList(cursor);
	}

	// Helper method
	private ContentValues getContentValues(Recording recording) {
		ContentValues cv = new ContentValues();
		cv.put("filename", recording.getName());
		// date_recorded is written only when the recording's date text is non-empty, and it is
		// then formatted from the Date itself with the shared DateConverter.formatter. Otherwise
		// the column is stored as null.
		cv.put("date_recorded",
				StringHelper.isNotEmpty(recording.getDateRecordedToString()) ? DateConverter.formatter.format(recording.getDateRecorded())
						: null);
		cv.put("status", recording.getStatus());
		cv.put("total_chunks", recording.getTotalChunks());
		cv.put("last_chunk_sent", recording.getLastChunkSent());
		// date_uploaded stays null until an upload date is set, so recordings not yet uploaded
		// keep a null column.
		cv.put("date_uploaded", recording.getDateUploaded() != null ? DateConverter.formatter.format(recording.getDateUploaded()) : null);
		cv.put("file_size", recording.getSize());
		cv.put("file_length", recording.getLength());
		cv.put("worktype", recording.getWorkType());
		cv.put("notes", recording.getNotes());
		cv.put("others", recording.getOthers());
		cv.put("file_path", recording.getFilePath());
		cv.put("category_id", recording.getCategoryId());
		cv.put("file_hash", recording.getFileHash());

		return cv;
	}

	@Override
	public Recording convertCursorToObject(Cursor cursor) {
		Recording recording = null;
		if (cursor.moveToFirst()) {
			recording = new Recording(cursor);
		}
		cursor.close();
		return recording;
	}

	@Override
	public List<Recording> convertCursorToList(Cursor cursor) {
		List<Recording> recordings = new ArrayList<Recording>();
		if (cursor.moveToFirst()) {
			do {
				Recording recording = new Recording(cursor);
				recordings.add(recording);
			} while (cursor.moveToNext());

		}
		cursor.close();
		return recordings;
	}

}
