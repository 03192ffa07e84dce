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
	 * Fields are stored under unrelated column names: noticeId→objectId, publishedAt→updatedAt,
	 * title→trackableId, body→subActionId, priority→sequential, viewCount→holdInterval,
	 * status→historyMaxNum. queryEntries reverses the same mapping, so both must change together.
	 */
	private ContentValues toValues(NoticeInfo noticeInfo) 
	{
		ContentValues values = new ContentValues();
		values.put("objectId", noticeInfo.noticeId);
		values.put("updatedAt", formatDate(noticeInfo.publishedAt));
		values.put("trackableId", noticeInfo.title);
		values.put("subActionId", noticeInfo.body);
		values.put("sequential", noticeInfo.priority);
		values.put("holdInterval", noticeInfo.viewCount);
		values.put("historyMaxNum", noticeInfo.status);
		return values;
	}
	
	/**
	 * Appends to results without clearing them.
	 */
	private void queryEntries(SQLiteDatabase db, String sql, ArrayList<NoticeInfo> results) 
	{
		db.beginTransaction();	
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {	
				while (cursor.moveToNext()) {
					NoticeInfo notice = new NoticeInfo();
					notice.noticeId = cursor.getString(cursor.getColumnIndex("objectId"));		                    
					notice.publishedAt = parseDate(cursor.getString(cursor.getColumnIndex("updatedAt")));
					notice.title = cursor.getString(cursor.getColumnIndex("trackableId"));      		                    
					notice.body = cursor.getString(cursor.getColumnIndex("subActionId"));      		                    
					notice.priority = cursor.getInt(cursor.getColumnIndex("sequential"));      		                    
					notice.viewCount = cursor.getInt(cursor.getColumnIndex("holdInterval"));      		                    
					notice.status = cursor.getInt(cursor.getColumnIndex("historyMaxNum"));      		                    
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
	 * One transaction covers the whole list. A SQLiteException rolls back every insert and is
	 * rethrown.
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
	 * Rows are matched by noticeId in the objectId column, and a notice with no row is not
	 * inserted. A SQLiteException rolls back the whole list and is rethrown.
	 */
	private void updateEntries(SQLiteDatabase db, ArrayList<NoticeInfo> noticeInfoList) 
	{
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (NoticeInfo nf : noticeInfoList) {
				values = toValues(nf);
				db.update(VideoPlayback.SUBACTIONRELATIONAL_TABLE, values, "objectId = " + DatabaseUtils.sqlEscapeString(String.valueOf(nf.noticeId)), null);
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
	 * Exceptions are swallowed, and the delete is then rolled back.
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
	
	public void loadAll(SQLiteDatabase db, ArrayList<NoticeInfo> results) 
	{
		// There is no ORDER BY, so row order is whatever SQLite returns.
		String sql = "SELECT * FROM " + VideoPlayback.SUBACTIONRELATIONAL_TABLE;
		queryEntries(db, sql, results);
	}

}
