/*
 * Keeps NoticeInfo records in the sub-action relational table, one per objectId, with its
 * trackable, sub-action, sequential flag, hold interval and history limit. insertAll and updateAll
 * write whole lists in one transaction each, loadAll reads every row back into a list the caller
 * passes in, and clearAll empties the table. Reads and writes rethrow SQLiteException after
 * rolling back, while clearAll prints and swallows any exception.
 */
package com.qualcomm.QCARSamples.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.NoticeInfo;

import java.util.ArrayList;

public class SubActionRelationalDao extends DbUtils {

	/**
	 * queryEntries reads the same columns back, so both must change together.
	 */
	private ContentValues toValues(NoticeInfo noticeInfo) 
	{
		ContentValues values = new ContentValues();
		values.put("objectId", noticeInfo.objectId);
		values.put("updatedAt", formatDate(noticeInfo.updatedAt));
		values.put("trackableId", noticeInfo.trackableId);
		values.put("subActionId", noticeInfo.subActionId);
		values.put("sequential", noticeInfo.sequential);
		values.put("holdInterval", noticeInfo.holdInterval);
		values.put("historyMaxNum", noticeInfo.historyMaxNum);
		return values;
	}
	
	/**
	 * Appends one NoticeInfo per row to results without clearing it. A SQLiteException ends the
	 * transaction without success and is rethrown.
	 */
	private void queryEntries(SQLiteDatabase db, String sql, ArrayList<NoticeInfo> results) 
	{
		db.beginTransaction();	
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {	
				while (cursor.moveToNext()) {
					NoticeInfo notice = new NoticeInfo();
					notice.objectId = cursor.getString(cursor.getColumnIndex("objectId"));		                    
					notice.updatedAt = parseDate(cursor.getString(cursor.getColumnIndex("updatedAt")));
					notice.trackableId = cursor.getString(cursor.getColumnIndex("trackableId"));      		                    
					notice.subActionId = cursor.getString(cursor.getColumnIndex("subActionId"));      		                    
					notice.sequential = cursor.getInt(cursor.getColumnIndex("sequential"));      		                    
					notice.holdInterval = cursor.getInt(cursor.getColumnIndex("holdInterval"));      		                    
					notice.historyMaxNum = cursor.getInt(cursor.getColumnIndex("historyMaxNum"));      		                    
					results.add(notice);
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
	 * Every notice becomes a new row, with no check for an objectId already in the table. A
	 * failure rolls back the whole list and is rethrown.
	 */
	private void insertEntries(SQLiteDatabase db, ArrayList<NoticeInfo> noticeInfoList) 
	{
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (NoticeInfo nf : noticeInfoList) {
				values = toValues(nf);
				db.insert(VideoPlayback.SUBACTIONRELATIONAL_TABLE, null, values);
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
	 * Rows are matched by objectId, and a notice with no row is not
	 * inserted. A SQLiteException rolls back the whole list and is rethrown.
	 */
	private void updateEntries(SQLiteDatabase db, ArrayList<NoticeInfo> noticeInfoList) 
	{
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (NoticeInfo nf : noticeInfoList) {
				values = toValues(nf);
				db.update(VideoPlayback.SUBACTIONRELATIONAL_TABLE, values, "objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(nf.objectId)), null);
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
	 * Deletes every row. A failure is printed and swallowed, and the rollback leaves the table as
	 * it was.
	 */
	public void clearAll(SQLiteDatabase db) 
	{
		db.beginTransaction();
		try {
			db.delete(VideoPlayback.SUBACTIONRELATIONAL_TABLE, null, null);
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void insertAll(SQLiteDatabase db, ArrayList<NoticeInfo> noticeInfoList) 
	{
		insertEntries(db, noticeInfoList);
	}

	public void updateAll(SQLiteDatabase db, ArrayList<NoticeInfo> noticeInfoList) 
	{
		updateEntries(db, noticeInfoList);
	}
	
	/**
	 * Reads the whole table with no ORDER BY, so the order of the appended notices is not defined
	 * by the query.
	 */
	public void loadAll(SQLiteDatabase db, ArrayList<NoticeInfo> results) 
	{
		String sql = "SELECT * FROM " + VideoPlayback.SUBACTIONRELATIONAL_TABLE;
		queryEntries(db, sql, results);
	}

}
