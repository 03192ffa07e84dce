/*
 * Keeps a log row for each trackable in the log table. logEvent builds the row from the profile
 * answers in default shared preferences, device build data, the time set by resetActiveAt and a
 * position rounded to three decimals, then loadPending hands back rows whose objectId is still
 * NULL and assignObjectId later fills it in by trackableId. isTracked and isCompleted read one row
 * through loadByTrackable. The object is also its own LocationListener, so latitude and longitude
 * are shared state: startLocationUpdates and onLocationChanged write them, and logEvent reads them
 * while updates are briefly registered.
 */
package com.qualcomm.QCARSamples.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.model.ContentInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

public class EventLogDao extends DbUtils implements LocationListener {
	
	/**
	 * Name of the best enabled provider found by the last startLocationUpdates call; updates are
	 * requested from this provider.
	 */
	private String provider = null; 
	/**
	 * Written to each logged row as applicationActiveAt, so every event logged between two
	 * resetActiveAt calls carries the same time.
	 */
	private Date activeAt = null;
	private LocationManager locationManager = null;
	private SharedPreferences pref = null;
	private Looper looper = null;
	/**
	 * Start as the unknown-position value, so a row logged before any fix is found stores 999 for
	 * both coordinates.
	 */
	private double latitude = 999;
	private double longitude = 999;
	
	
	public EventLogDao(Context context)
	{
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	this.pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Sets activeAt here so that logEvent never formats a null time.
		resetActiveAt();
		
		
	}
	
	/**
	 * The cursor must already be on a row. A column missing from the cursor leaves the ContentInfo
	 * default.
	 */
	private ContentInfo readEvent(Cursor cursor)
	{
		ContentInfo contentInfo = new ContentInfo();
		int index=-1;
		index = cursor.getColumnIndex("objectId");
		if(index != -1)contentInfo.objectId = cursor.getString(index);

		index = cursor.getColumnIndex("applicationActiveAt");
		if(index != -1)contentInfo.applicationActiveAt = parseDate(cursor.getString(index));

		index = cursor.getColumnIndex("trackableId");
		if(index != -1)contentInfo.trackableId = cursor.getString(index);
		
		index = cursor.getColumnIndex("age");
		if(index != -1)contentInfo.age = cursor.getInt(index);
		
		index = cursor.getColumnIndex("sex");
		if(index != -1)contentInfo.sex = cursor.getInt(index);
		
		index = cursor.getColumnIndex("prefecture");
		if(index != -1)contentInfo.prefecture = cursor.getInt(index);

		index = cursor.getColumnIndex("occupation");
		if(index != -1)contentInfo.occupation = cursor.getInt(index);

		index = cursor.getColumnIndex("locationLatitude");
		if(index != -1)contentInfo.locationLatitude = cursor.getDouble(index);

		index = cursor.getColumnIndex("locationLongitude");
		if(index != -1)contentInfo.locationLongitude = cursor.getDouble(index);

		index = cursor.getColumnIndex("model");
		if(index != -1)contentInfo.model = cursor.getString(index);
		
		index = cursor.getColumnIndex("osVersion");
		if(index != -1)contentInfo.osVersion = cursor.getString(index);
		
		index = cursor.getColumnIndex("apkVersion");
		if(index != -1)contentInfo.apkVersion = cursor.getString(index);
		
		index = cursor.getColumnIndex("eventType");
		if(index != -1)contentInfo.eventType = cursor.getInt(index);
		
		return contentInfo;
		
	}
	
	/**
	 * Rounds through the decimal text of each coordinate, so 35.68149 becomes 35.681 and, with
	 * HALF_UP, 139.7665 becomes 139.767.
	 */
	private void updateLocation(Location location)
	{
		if (location != null) {
        	double lat = location.getLatitude();
            double lng = location.getLongitude();		
    		latitude = new BigDecimal(String.valueOf(lat)).setScale(3, RoundingMode.HALF_UP).doubleValue();
    		longitude = new BigDecimal(String.valueOf(lng)).setScale(3, RoundingMode.HALF_UP).doubleValue();        	
		} else {
			// 999 marks an unknown position
			latitude = 999;
			longitude = 999;
		}
	}
    
	/**
	 * Returns a raw list of ContentInfo, empty when no row lacks an objectId; a SQLiteException
	 * ends the transaction unsuccessfully and is rethrown.
	 */
	public ArrayList loadPending(SQLiteDatabase db)
	{
		ArrayList resultList = new ArrayList();
		try {
			db.beginTransaction();
			Cursor cursor = db.rawQuery("SELECT * FROM LogTable WHERE objectId IS NULL", null);
			if(cursor != null){
				// moveToFirst and then count steps of moveToNext visit each row exactly once;
				// readEvent reads the current row.
				cursor.moveToFirst();
				if (cursor.getCount()>0)
					for(int i=0;i<cursor.getCount();i++)
					{
						ContentInfo contentInfo = readEvent(cursor);
						resultList.add(contentInfo);
						cursor.moveToNext();
					}
				cursor.close();
			}
			db.setTransactionSuccessful();
		
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (db!=null && db.inTransaction())
				db.endTransaction();
		}
		return resultList;
	}	
	
	public void resetActiveAt()
	{
		activeAt = new Date();
	}

	/**
	 * Sets objectId on every row whose trackableId matches. Returns false when the database is
	 * closed or the update fails, and true even when no row matched.
	 */
	public boolean assignObjectId(SQLiteDatabase db, ContentInfo contentInfo)
	{
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("objectId", contentInfo.objectId);
				// String.valueOf turns a null trackableId into the text null, so the match is
				// against that text, not against SQL NULL.
				db.update(VideoPlayback.LOG_TABLE, values, "trackableId=" + DatabaseUtils.sqlEscapeString(String.valueOf(contentInfo.trackableId)), null);
				db.setTransactionSuccessful();
				return true;
			} catch(SQLiteException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return false;
	}
	public boolean logEvent(SQLiteDatabase db, String trackableId, int eventType)
	{
		db.beginTransaction();
		try {
			
			ContentValues  values = new ContentValues();
			values.put("trackableId", trackableId);
			values.put("applicationActiveAt", formatDate(activeAt));
			
			// Each profile value is stored as a string preference and defaults to 0; a non-numeric
			// string throws NumberFormatException, which the SQLiteException handler does not
			// catch.
			int age = Integer.parseInt(pref.getString("list_preference_age", "0"));
			values.put("age", age);
			
			int sex = Integer.parseInt(pref.getString("list_preference_sex", "0"));
			values.put("sex", sex);
			
			int prefecture = Integer.parseInt(pref.getString("list_preference_prefecture", "0"));
			values.put("prefecture", prefecture);
			
			int occupation = Integer.parseInt(pref.getString("list_preference_occupation", "0"));
			values.put("occupation", occupation);

			values.put("model", Build.MODEL);
			values.put("osVersion", "Android " + Build.VERSION.RELEASE);
			values.put("apkVersion", VideoPlayback.mVersionName);
			values.put("eventType", eventType);
			// Looks up the last known fix synchronously, so latitude and longitude hold the
			// freshest known value, or 999, before the next two puts read them.
			this.startLocationUpdates();
			values.put("locationLatitude", latitude);
			values.put("locationLongitude", longitude);
			// Deleting first, in the same transaction, leaves a single row for this trackable, so
			// a later call replaces the earlier event rather than adding to it.
			db.delete(VideoPlayback.LOG_TABLE, "trackableId=" + DatabaseUtils.sqlEscapeString(String.valueOf(trackableId)), null);
			db.insert(VideoPlayback.LOG_TABLE, null, values);
			db.setTransactionSuccessful();
			return true;
						
		} catch(SQLiteException e) {
			e.printStackTrace();
			return false;		
		} finally {
			// Runs in finally so the listener is removed whether the insert succeeds or throws.
			stopLocationUpdates();
			db.endTransaction();
		}		
	}
	
	/**
	 * Never returns null. With no matching row, trackableId stays null, which isTracked and
	 * isCompleted test. Only the first row is read.
	 */
	public ContentInfo loadByTrackable(SQLiteDatabase db, String trackableId)
	{
		ContentInfo contentInfo = new ContentInfo();
		try {
			db.beginTransaction();
			Cursor cursor = db.rawQuery("SELECT * FROM LogTable WHERE trackableId=" + DatabaseUtils.sqlEscapeString(String.valueOf(trackableId)), null);
			if(cursor != null){
				cursor.moveToFirst();
				if (cursor.getCount()>0)
					contentInfo = readEvent(cursor);
				cursor.close();
			}
			db.setTransactionSuccessful();
		
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (db!=null && db.inTransaction())
				db.endTransaction();
		}
		return contentInfo;
	}
	
	/**
	 * Callbacks are delivered on the main looper. Any exception while reading the best provider's
	 * fix sets the position to unknown and returns before updates are requested.
	 */
	public void startLocationUpdates()
	{
		looper = Looper.getMainLooper();
		Criteria criteria = new Criteria();
        Location location = null;
        // An empty Criteria sets no requirements, and the true argument limits the choice to
        // enabled providers.
        provider = this.locationManager.getBestProvider(criteria, true);
        try {
        	location = this.locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
        	updateLocation(null);
        	return;
        }
        
        // When the best provider has no cached fix, GPS and then network are tried in that order.
        if (location == null) {
        	location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);    
        }
        
        if (location == null) {
        	location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);    
        }
        
        // Asks for updates at most every 10000 ms and after at least 1 m of movement. logEvent
        // removes them again once its row is written.
        this.locationManager.requestLocationUpdates(provider, 10000, 1, this, looper);
		updateLocation(location);
		
	}
	
	/**
	 * Deletes every row in the log table. A SQLiteException is rethrown after the transaction has
	 * ended.
	 */
	public void clearLogs(SQLiteDatabase db)
	{
		try {
			db.beginTransaction();
			db.execSQL("DELETE FROM " + VideoPlayback.LOG_TABLE);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (db!=null && db.inTransaction())
				db.endTransaction();
		}
		
	}
	
	public void stopLocationUpdates()
	{
		if (this.locationManager != null)
			this.locationManager.removeUpdates(this);
	}
	
	/**
	 * A row exists exactly when loadByTrackable returns a ContentInfo whose trackableId is not
	 * null.
	 */
	public boolean isTracked(SQLiteDatabase db, String trackableId)
	{
		ContentInfo contentInfo = loadByTrackable(db, trackableId);
		if(contentInfo.trackableId != null)
			return true;
		else
			return false;
	}
	
	/**
	 * True only when a row exists for the trackable and its eventType equals 4.
	 */
	public boolean isCompleted(SQLiteDatabase db, String trackableId)
	{
		ContentInfo contentInfo = loadByTrackable(db, trackableId);
		if(contentInfo.trackableId != null && contentInfo.eventType == 4)
			return true;
		else
			return false;
	}	
	
	@Override
	public void onLocationChanged(Location location) {
		// While registered, this keeps the shared coordinates at the latest fix, rounded the same
		// way.
		updateLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
