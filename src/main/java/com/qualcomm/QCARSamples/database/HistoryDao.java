/*
 * Stores history entries, each tied to a trackable, a sub-action and an object, with updatedAt as
 * the ordering time. createEntry builds an entry from a ContentFile, save inserts it, loadEntries
 * lists matches newest first, and trimHistory deletes the oldest matches beyond a limit. Every
 * read goes through queryEntries, which appends to a list the caller passes in and rethrows
 * SQLiteException. clearAll and deleteBySubAction instead print and swallow any exception.
 */
package com.qualcomm.QCARSamples.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.CompanyInfo;
import com.qualcomm.QCARSamples.model.ContentFile;

import java.util.ArrayList;
import java.util.Date;

public class HistoryDao extends DbUtils {
	
	/**
	 * queryEntries reads the same columns back, so the two must change
	 * together.
	 */
	private ContentValues toValues(CompanyInfo companyInfo) 
	{
		ContentValues values = new ContentValues();
		values.put("trackableId", companyInfo.trackableId);
		values.put("objectId", companyInfo.objectId);
		values.put("subActionId", companyInfo.subActionId);
		values.put("updatedAt", formatDate(companyInfo.updatedAt));
		return values;
	}
	
	/**
	 * One insert in its own transaction. A SQLiteException rolls it back and is rethrown to save's
	 * caller.
	 */
	private void insert(SQLiteDatabase db, CompanyInfo companyInfo) 
	{
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values = toValues(companyInfo);
			db.insert(VideoPlayback.HISTORY_TABLE, null, values);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
		}		
	}
	
	/**
	 * Appends to results without clearing them. The row id is read into id, which
	 * trimHistory uses as the delete key.
	 */
	private void queryEntries(SQLiteDatabase db, String sql, ArrayList<CompanyInfo> results) 
	{
		db.beginTransaction();	
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {	
				// A fresh cursor sits before the first row, so moveToNext both advances and ends
				// the loop on an empty result.
				while (cursor.moveToNext()) {
					CompanyInfo info = new CompanyInfo();
					info.id = cursor.getInt(cursor.getColumnIndex("id"));      		                    
					info.trackableId = cursor.getString(cursor.getColumnIndex("trackableId"));      		                    
					info.objectId = cursor.getString(cursor.getColumnIndex("objectId"));      		                    
					info.subActionId = cursor.getString(cursor.getColumnIndex("subActionId"));      		                    
					info.updatedAt = parseDate(cursor.getString(cursor.getColumnIndex("updatedAt")));
					results.add(info);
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
	 * Deletes every history row. A failure is printed and the transaction ends without success, so
	 * nothing is deleted.
	 */
	public void clearAll(SQLiteDatabase db) 
	{
		db.beginTransaction();
		try {
			db.delete(VideoPlayback.HISTORY_TABLE, null, null);
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}	
	
	public void save(SQLiteDatabase db, CompanyInfo companyInfo) 
	{
		insert(db, companyInfo);	
	}
	
	/**
	 * Results are appended to histories with the latest updatedAt first.
	 */
	public void loadEntries(SQLiteDatabase db, String subActionId, String trackableId, ArrayList<CompanyInfo> histories) 
	{
		String sql = "SELECT * FROM " + VideoPlayback.HISTORY_TABLE + " WHERE subActionId = " + DatabaseUtils.sqlEscapeString(String.valueOf(subActionId)) + " AND trackableId = " + DatabaseUtils.sqlEscapeString(String.valueOf(trackableId)) + " ORDER BY updatedAt DESC";
		queryEntries(db, sql, histories);
	}
	
	/**
	 * Returns element 0 of cInfos, so if the caller's list already held entries, the earlier entry
	 * is returned rather than the row just read. Returns null only when the list is still empty.
	 */
	public CompanyInfo findByObjectId(SQLiteDatabase db, String objectId,ArrayList<CompanyInfo> cInfos) 
	{
		String sql = "SELECT * FROM " + VideoPlayback.HISTORY_TABLE + " WHERE objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(objectId));
		queryEntries(db, sql, cInfos);
		if (cInfos.size() > 0)
			return cInfos.get(0);
		else
			return null;
		
	}
	
	
	/**
	 * Fills the fields toValues writes: trackableId, and cf.objectId and cf.subActionId.
	 * updatedAt is the creation time.
	 */
	public CompanyInfo createEntry(ContentFile cf, String trackableId)
	{
		CompanyInfo ci = new CompanyInfo();
		ci.trackableId = trackableId;
		ci.objectId = cf.objectId;
		ci.subActionId = cf.subActionId;
		ci.updatedAt = new Date();
		
		return ci;
	}
		
	/**
	 * Reads matching rows oldest first. With 7 rows and maxNum 5, toRemove is 2, and the rows at
	 * positions 0 and 1 are deleted by id. Returns true only when rows were deleted; maxNum 0
	 * deletes all matches.
	 */
	public boolean trimHistory(SQLiteDatabase db, String subActionId, String trackableId, int maxNum) 
	{
		boolean trimmed = false;
		String sql = "SELECT * FROM " + VideoPlayback.HISTORY_TABLE + " WHERE subActionId = " + DatabaseUtils.sqlEscapeString(String.valueOf(subActionId)) + " AND trackableId = " + DatabaseUtils.sqlEscapeString(String.valueOf(trackableId)) + " ORDER BY updatedAt ASC";
		ArrayList<CompanyInfo> remove = new ArrayList<CompanyInfo>();
		queryEntries(db, sql, remove);
		if (remove.size() > maxNum) {
			// oldest entries come first, so drop from the front
			int toRemove = remove.size() - maxNum;
			for (int i = 0; i < toRemove; i++) {
				db.delete(VideoPlayback.HISTORY_TABLE, "id = '" + remove.get(i).id + "'", null);
			}
			return true;
		} else {
			return trimmed;
		}
	}
	
	/**
	 * COUNT(objectId) counts only rows whose objectId is not NULL. tableName goes into the SQL as
	 * given, and any exception yields 0.
	 */
	public int countEntries(SQLiteDatabase db, String subActionId, String trackableId, String tableName) 
	{
		String sql = null;
		Cursor cursor = null;
		int number = 0;
		try {
			sql = "SELECT COUNT (objectId) AS count FROM " + tableName + " WHERE subActionId = " + DatabaseUtils.sqlEscapeString(String.valueOf(subActionId)) + " AND trackableId = " + DatabaseUtils.sqlEscapeString(String.valueOf(trackableId));
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				number = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	
	/**
	 * Deletes the rows of one sub-action across all trackables. Failures are printed and
	 * swallowed, and nothing is deleted.
	 */
	public void deleteBySubAction(SQLiteDatabase db, String subActionId) 
	{
		db.beginTransaction();
		try {
			db.delete(VideoPlayback.HISTORY_TABLE, "subActionId = " + DatabaseUtils.sqlEscapeString(String.valueOf(subActionId)), null);
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
