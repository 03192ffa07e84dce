/*
 * Maps ActionDto objects to rows of the trackable table and back, on an open SQLiteDatabase
 * supplied by the caller. Booleans are stored as the text "true" or "false" and dates go through
 * DbUtils' formatDate and parseDate, so toContentValues and queryInto must stay in step column by
 * column. Each operation runs in its own transaction. The two status updates and deleteAll swallow
 * errors, while the bulk insert, update and query paths log them and rethrow.
 */
package com.qualcomm.QCARSamples.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.ActionDto;

import java.util.ArrayList;

public class TrackableDao extends DbUtils {
	/**
	 * Writes only the preview columns of the row with action's objectId. On SQLiteException the
	 * transaction is never marked successful, so endTransaction rolls it back and the caller gets
	 * no signal.
	 */
	public void updatePreviewStatus(SQLiteDatabase db, ActionDto action) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("localPreviewImageFile", action.localPreviewImageFile);
			values.put("previewImageDownloaded",
					Boolean.toString(action.previewImageDownloaded));

			// sqlEscapeString quotes the id and doubles inner quotes, so ab'c becomes
			// objectId='ab''c'; a null id becomes the text 'null' through String.valueOf.
			String where = "objectId="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(action.objectId));
			db.update(VideoPlayback.TRACKABLE_TABLE, values, where, null);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same pattern as updatePreviewStatus, for the content file and its downloaded flag.
	 */
	public void updateContentStatus(SQLiteDatabase db, ActionDto action) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("localContentFile", action.localContentFile);
			values.put("contentDownloaded",
					Boolean.toString(action.contentDownloaded));

			String where = "objectId="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(action.objectId));
			db.update(VideoPlayback.TRACKABLE_TABLE, values, where, null);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Runs sql and appends one ActionDto per row to list, keeping whatever list already held.
	 */
	private void queryInto(SQLiteDatabase db, 
			String sql, ArrayList<ActionDto> list) {
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ActionDto action = new ActionDto();
					
					action.objectId = cursor.getString(cursor
							.getColumnIndex("objectId"));
					action.updatedAt = parseDate(cursor.getString(cursor
							.getColumnIndex("updatedAt")));
					action.startAt = parseDate(cursor.getString(cursor
							.getColumnIndex("startAt")));
					action.endAt = parseDate(cursor.getString(cursor
							.getColumnIndex("endAt")));
					// Boolean.valueOf yields true only for "true" in any letter case, so null or
					// any other text reads as false.
					action.available = Boolean.valueOf(cursor.getString(cursor
							.getColumnIndex("available")));

					action.agentId = cursor.getString(cursor
							.getColumnIndex("agentId"));
					action.companyId = cursor.getString(cursor
							.getColumnIndex("companyId"));
					action.name = cursor.getString(cursor
							.getColumnIndex("name"));
					action.previewImageFile = cursor.getString(cursor
							.getColumnIndex("previewImageFile"));
					// contentType and downloadType must hold integer text: a null or non-numeric
					// value throws NumberFormatException, which is not caught here.
					action.contentType = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex("contentType")));
					action.contentFile = cursor.getString(cursor
							.getColumnIndex("contentFile"));
					action.contentURL = cursor.getString(cursor
							.getColumnIndex("contentURL"));
					action.supportURL = cursor.getString(cursor
							.getColumnIndex("supportURL"));
					action.twitterWord = cursor.getString(cursor
							.getColumnIndex("twitterWord"));
					action.previewImageDownloaded = Boolean.valueOf(cursor
							.getString(cursor
									.getColumnIndex("previewImageDownloaded")));
					action.localPreviewImageFile = cursor.getString(cursor
							.getColumnIndex("localPreviewImageFile"));
					action.contentDownloaded = Boolean.valueOf(cursor
							.getString(cursor
									.getColumnIndex("contentDownloaded")));
					action.localContentFile = cursor.getString(cursor
							.getColumnIndex("localContentFile"));
					action.collectionEnable = Boolean.valueOf(cursor
							.getString(cursor
									.getColumnIndex("collectionEnable")));
					action.downloadType = Integer.valueOf(cursor
							.getString(cursor
									.getColumnIndex("downloadType")));
					list.add(action);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			// The exception reaches the caller after finally ends the transaction; rows already
			// appended to list stay in it.
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts all actions in one transaction, so a thrown SQLiteException discards the whole
	 * batch. A row that insert rejects returns -1 without throwing, and the loop goes on.
	 */
	private void insertRows(SQLiteDatabase db, ArrayList<ActionDto> actions) {
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();

			for (ActionDto action : actions) {
				v = toContentValues(action);
				db.insert(VideoPlayback.TRACKABLE_TABLE, null, v);
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rewrites every column, objectId included, of the row matching each action's objectId. An
	 * action with no matching row changes nothing and is not inserted.
	 */
	private void updateRows(SQLiteDatabase db, ArrayList<ActionDto> actions) {
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();

			for (ActionDto action : actions) {
				v = toContentValues(action);
				String where = "objectId = "
						+ DatabaseUtils.sqlEscapeString(String.valueOf(action.objectId));
				db.update(VideoPlayback.TRACKABLE_TABLE, v, where, null);
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Single source of the columns used by both insert and update; a column added here also needs
	 * reading in queryInto.
	 */
	private ContentValues toContentValues(ActionDto action) {
		ContentValues values = new ContentValues();
		values.put("objectId", action.objectId);
		values.put("updatedAt", formatDate(action.updatedAt));
		values.put("startAt", formatDate(action.startAt));
		values.put("endAt", formatDate(action.endAt));
		values.put("available", Boolean.toString(action.available));
		values.put("agentId", action.agentId);
		values.put("companyId", action.companyId);
		values.put("name", action.name);
		values.put("previewImageFile", action.previewImageFile);
		values.put("contentType", action.contentType);
		values.put("contentFile", action.contentFile);
		values.put("contentURL", action.contentURL);
		values.put("supportURL", action.supportURL);
		values.put("twitterWord", action.twitterWord);
		values.put("previewImageDownloaded",
				Boolean.toString(action.previewImageDownloaded));
		values.put("localPreviewImageFile", action.localPreviewImageFile);
		values.put("contentDownloaded",
				Boolean.toString(action.contentDownloaded));
		values.put("localContentFile", action.localContentFile);
		values.put("collectionEnable",
				Boolean.toString(action.collectionEnable));
		values.put("downloadType", action.downloadType);
		return values;
	}

	/**
	 * Empties the table in one statement; any exception is logged and swallowed, and the rows
	 * remain.
	 */
	public void deleteAll(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.delete(VideoPlayback.TRACKABLE_TABLE, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void insertAll(SQLiteDatabase db, ArrayList<ActionDto> actions) {
		insertRows(db, actions);
	}

	public void updateAll(SQLiteDatabase db, ArrayList<ActionDto> actions) {
		updateRows(db, actions);
	}
	
	public void queryAll(SQLiteDatabase db, ArrayList<ActionDto> actions) {
		// Uses the literal table name, while writes use VideoPlayback.TRACKABLE_TABLE; both must
		// name the same table.
		String sql = "SELECT * FROM TrackableTable";
		queryInto(db, sql, actions);
	
	}
	
	/**
	 * Never returns null: with no match the result is a new empty ActionDto, and with several
	 * matches only the first row is used.
	 */
	public ActionDto getByObjectId(SQLiteDatabase db, String objectId){
		ActionDto action = new ActionDto();
		ArrayList<ActionDto> actions = new ArrayList<ActionDto>();
		
		String sql = "SELECT * FROM TrackableTable WHERE objectId = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(objectId));
		queryInto(db, sql, actions);
		if(actions.size() > 0) action = actions.get(0);
	
		return action;
		
	}

	/**
	 * Same lookup as getByObjectId but keyed on name, which need not be unique, so the first
	 * matching row wins.
	 */
	public ActionDto getByName(SQLiteDatabase db, String name){
		ActionDto action = new ActionDto();
		ArrayList<ActionDto> actions = new ArrayList<ActionDto>();
		
		String sql = "SELECT * FROM TrackableTable WHERE name = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(name));
		queryInto(db, sql, actions);
		if(actions.size() > 0) action = actions.get(0);
	
		return action;
		
	}

}
