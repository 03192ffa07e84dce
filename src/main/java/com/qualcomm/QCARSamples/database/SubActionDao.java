/*
 * Keeps ContentFile records in the sub-action table. toValues and queryEntries map the same ten
 * columns, and column contentURL maps to field contentUrl, so a schema change must touch both.
 * Bulk inserts and updates each run in one transaction, so a SQLiteException rolls back the whole
 * list and is rethrown. Updates and single lookups match rows by objectId, and list reads append
 * to a list the caller passes in.
 */
package com.qualcomm.QCARSamples.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.ContentFile;

import java.util.ArrayList;

public class SubActionDao extends DbUtils {

	/**
	 * The updatedAt string comes from the inherited formatDate, and queryEntries turns it back
	 * with parseDate.
	 */
	private ContentValues toValues(ContentFile contentFile)
	{
		ContentValues values = new ContentValues();
		values.put("objectId", contentFile.objectId);
		values.put("updatedAt", formatDate(contentFile.updatedAt));
		values.put("subActionId", contentFile.subActionId);
		values.put("contentName", contentFile.contentName);
		values.put("contentType", contentFile.contentType);
		values.put("contentURL", contentFile.contentUrl);
		values.put("contentOrder", contentFile.contentOrder);
		values.put("contentWeight", contentFile.contentWeight);
		values.put("animationType", contentFile.animationType);
		values.put("localContentFile", contentFile.localContentFile);
		return values;				
	}
	
	/**
	 * Appends one ContentFile per row and never clears results. A SQLiteException ends the
	 * transaction without success and is rethrown.
	 */
	private void queryEntries(SQLiteDatabase db, String sql, ArrayList<ContentFile> results)
	{
		db.beginTransaction();	
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {	
				while (cursor.moveToNext()) {
					ContentFile cf = new ContentFile();
					cf.objectId = cursor.getString(cursor.getColumnIndex("objectId"));      		                    
					cf.updatedAt = parseDate(cursor.getString(cursor.getColumnIndex("updatedAt")));
					cf.subActionId = cursor.getString(cursor.getColumnIndex("subActionId"));      		                    
					cf.contentName = cursor.getString(cursor.getColumnIndex("contentName"));
					cf.contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
					cf.contentUrl = cursor.getString(cursor.getColumnIndex("contentURL"));    		                    
					cf.contentOrder = cursor.getInt(cursor.getColumnIndex("contentOrder"));      		                    
					cf.contentWeight = cursor.getInt(cursor.getColumnIndex("contentWeight"));      		                    
					cf.animationType = cursor.getInt(cursor.getColumnIndex("animationType"));      		                    
					cf.localContentFile = cursor.getString(cursor.getColumnIndex("localContentFile"));   
					results.add(cf);
				}
				cursor.close();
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
	 * Inserts are appended as new rows, so the same objectId listed twice gives two rows.
	 */
	private void insertEntries(SQLiteDatabase db, ArrayList<ContentFile> cfList)
	{
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (ContentFile cf : cfList) {
				values = toValues(cf);
				db.insert(VideoPlayback.SUBACTION_TABLE, null, values);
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
	 * The query has no ORDER BY, so SQLite does not promise any row order.
	 */
	public void loadBySubAction(SQLiteDatabase db, ArrayList<ContentFile> results, String subActionId) 
	{
		String sql = "SELECT * FROM " + VideoPlayback.SUBACTION_TABLE + " WHERE subActionId = " + DatabaseUtils.sqlEscapeString(String.valueOf(subActionId));
		queryEntries(db, sql, results);
	}

	/**
	 * Uses its own empty list, so this returns the first matching row or null when there is none.
	 */
	public ContentFile findByObjectId(SQLiteDatabase db, String objectId) 
	{
		ArrayList<ContentFile> results = new ArrayList<ContentFile>();
		String sql = "SELECT * FROM " + VideoPlayback.SUBACTION_TABLE + " WHERE objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(objectId));
		queryEntries(db, sql, results);
		if (results.size() > 0)
			return results.get(0);
		else
			return null;
	}

	/**
	 * isAsc true sorts by contentOrder ascending, and false sorts it descending.
	 */
	public void loadBySubActionOrdered(SQLiteDatabase db, String subActionId, boolean isAsc, ArrayList<ContentFile> results) 
	{
		String order = "ASC";
		if (!isAsc) order = "DESC";	
		
		String sql = "SELECT * FROM " + VideoPlayback.SUBACTION_TABLE + " WHERE subActionId = " + DatabaseUtils.sqlEscapeString(String.valueOf(subActionId)) + " ORDER BY contentOrder " + order;
		queryEntries(db, sql, results);			
	}
	
	/**
	 * Only rows whose objectId already exists are changed, and a ContentFile with no row is not
	 * inserted.
	 */
	public void updateEntries(SQLiteDatabase db, ArrayList<ContentFile> cfList)
	{
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (ContentFile cf : cfList) {
				values = toValues(cf);
				db.update(VideoPlayback.SUBACTION_TABLE, values, "objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(cf.objectId)), null);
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
	 * Rewrites all ten columns of the row matching cf.objectId from cf's fields; with no such row
	 * nothing changes.
	 */
	public void update(SQLiteDatabase db, ContentFile cf) 
	{
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values = toValues(cf);
			db.update(VideoPlayback.SUBACTION_TABLE, values, "objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(cf.objectId)), null);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}		
	}

	
	/**
	 * Deletes every row; an exception is printed and swallowed, leaving the table as it was.
	 */
	public void clearAll(SQLiteDatabase db) 
	{
		db.beginTransaction();
		try {
			db.delete(VideoPlayback.SUBACTION_TABLE, null, null);
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Expects the table to have no rows for these objects yet, as insertEntries never checks for
	 * existing rows.
	 */
	public void insertAll(SQLiteDatabase db, ArrayList<ContentFile> subActions) 
	{
		insertEntries(db, subActions);
	}

	public void updateAll(SQLiteDatabase db, ArrayList<ContentFile> cfList) 
	{
		updateEntries(db, cfList);
	}

}
