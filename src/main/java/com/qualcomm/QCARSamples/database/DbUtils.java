/*
 * Base class for the DAOs, holding date-to-text conversion and count and existence queries on any
 * table whose name is passed in. One static SimpleDateFormat, created on first use, is shared by
 * every instance. Each query runs inside a transaction that is ended without being marked
 * successful.
 */
package com.qualcomm.QCARSamples.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DbUtils {

	/**
	 * Shared across all subclasses. The pattern is date and time followed by an RFC 822 zone
	 * offset such as +0900, written in the default time zone.
	 */
	private static SimpleDateFormat dateFormat;

	private SimpleDateFormat getDateFormat() {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		}

		return dateFormat;
	}

	// Returns -1 when the query fails.
	public int countRows(SQLiteDatabase db, String table) {
		// COUNT yields one row even for an empty table, so the loop reads 0 in that case. The
		// table name is spliced into the SQL exactly as given.
		int count = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db
					.rawQuery("SELECT COUNT (*) AS count FROM " + table, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex("count"));
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			count = -1;
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return count;
	}

	public String formatDate(Date date) {
		return getDateFormat().format(date);
	}

	/**
	 * Text that does not match the pattern is logged and null is returned, so callers must allow a
	 * null Date.
	 */
	public Date parseDate(String dateString) {
		Date date = null;
		try {
			date = getDateFormat().parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public boolean existsById(SQLiteDatabase db, String table, String objectId) {
		// Starts true and turns false only when a count of 0 is read, so a null cursor or an empty
		// result returns true. SQLite errors are rethrown.
		boolean isExist = true;

		db.beginTransaction();

		try {
			Cursor cursor = db.rawQuery("SELECT COUNT (objectId) AS count FROM " + table
					+ " WHERE objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(objectId)), null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (cursor.getInt(cursor.getColumnIndex("count")) == 0) {
						isExist = false;
					}
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}

		return isExist;
	}

	// False when a row with the same objectId and updatedAt is already stored.
	public boolean isNewVersion(SQLiteDatabase db, String table, String objectId, Date updatedAt) {
		boolean isNew = true;

		db.beginTransaction();
		// The match is by exact text, so a stored updatedAt written with another zone offset for
		// the same instant counts as different and the row is reported as new. A SQLiteException
		// is logged and also yields true.
		String dateStr = formatDate(updatedAt);
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT (updatedAt) AS count FROM " + table
					+ " WHERE objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(objectId))
					+ " AND updatedAt = '" + dateStr + "'", null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (cursor.getInt(cursor.getColumnIndex("count")) > 0) {
						isNew = false;
					}
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return isNew;
	}

}
