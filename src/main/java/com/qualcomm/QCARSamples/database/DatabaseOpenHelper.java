/*
 * Defines the app's SQLite schema, seven tables, and migrates it up to schema version 4.
 * SQLiteOpenHelper calls onCreate or onUpgrade when its own getWritableDatabase or
 * getReadableDatabase opens the database. getDatabase instead opens the file in a given directory
 * with SQLiteDatabase.openDatabase, which runs neither callback. onUpgrade reuses onCreate to
 * rebuild LogTable, so the CREATE statements in onCreate must tolerate tables that already exist.
 */
package com.qualcomm.QCARSamples.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

import java.io.File;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Read only in onUpgrade, to reach the default shared preferences.
	 */
	Context context;
	/**
	 * Cached by getDatabase; once set, it is returned for every later call.
	 */
	SQLiteDatabase database;

	public DatabaseOpenHelper(Context context) {
		// Schema version 4: raising this number makes SQLiteOpenHelper call onUpgrade with the old
		// and new versions on databases that already exist.
		super(context, VideoPlayback.DB_FILE_NAME, null, 4);
		this.context = context;
	}

	// Opens the database file in the given directory once and caches it.
	public SQLiteDatabase getDatabase(Context context, File dir) {
		// After the first successful call, the dir argument is ignored and the cached database
		// returned. Without the create flag, openDatabase throws when the file does not already
		// exist.
		String dbPath = new File(dir, VideoPlayback.DB_FILE_NAME).toString();
		if (database == null) {
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("start create table");

		try {
			// trackableId is the primary key, and dates are stored as text in the DbUtils format.
			db.execSQL("CREATE TABLE if not exists CollectionTable ("
					+ "customindex INTEGER NOT NULL,"
					+ "trackableId NVARCHAR(50) NOT NULL,"
					+ "updatedAt DATETIME NOT NULL,"
					+ "tweeted NVARCHAR(50) NOT NULL,"
					+ "PRIMARY KEY(trackableId)" + ")");

			// Unlike the other tables, this one has no "if not exists", so it fails when LogTable
			// is already present; onUpgrade renames the old table first for that reason.
			db.execSQL("CREATE TABLE LogTable ("
					+ "objectId NVARCHAR(50)," + "applicationActiveAt DATETIME NOT NULL,"
					+ "trackableId NVARCHAR(50) NOT NULL,"
					+ "age INTEGER, " + "sex INTEGER," + "prefecture INTEGER,"
					+ "occupation INTEGER," + "locationLatitude DOUBLE,"
					+ "locationLongitude DOUBLE," + "model NVARCHAR(50),"
					+ "osVersion NVARCHAR(50)," + "apkVersion NVARCHAR(50),"
					+ "eventType NUMBER NOT NULL," + "UNIQUE(trackableId)" + ")");

			// The four path columns are unique as a combination, alongside the objectId key.
			db.execSQL("CREATE TABLE if not exists DataSetTable ("
					+ "objectId NVARCHAR(50) NOT NULL,"
					+ "updatedAt DATETIME NOT NULL,"
					+ "dataSetDatFile NVARCHAR(256) NOT NULL,"
					+ "dataSetXmlFile NVARCHAR(256) NOT NULL,"
					+ "version NVARCHAR(50) NOT NULL,"
					+ "name NVARCHAR(50) NOT NULL,"
					+ "localDataSetDatFile NVARCHAR(256),"
					+ "localDataSetXmlFile NVARCHAR(256),"
					+ "datDownloaded NVARCHAR(50) NOT NULL,"
					+ "xmlDownloaded NVARCHAR(50) NOT NULL,"
					+ "UNIQUE(dataSetDatFile,dataSetXmlFile,localDataSetDatFile,localDataSetXmlFile),"
					+ "PRIMARY KEY(objectId)" + ")");

			// collectionEnable and downloadType are included here, and onUpgrade adds them to
			// tables created under schema version 3 or earlier.
			db.execSQL("CREATE TABLE if not exists TrackableTable ("
					+ "objectId NVARCHAR(50) NOT NULL,"
					+ "updatedAt DATETIME NOT NULL,"
					+ "startAt DATETIME NOT NULL,"
					+ "endAt DATETIME NOT NULL,"
					+ "available BOOL NOT NULL,"
					+ "agentId NVARCHAR(50) NOT NULL,"
					+ "companyId NVARCHAR(50) NOT NULL,"
					+ "name NVARCHAR(50) NOT NULL,"
					+ "previewImageFile NVARCHAR(256) NOT NULL,"
					+ "contentType INTEGER NOT NULL,"
					+ "contentFile NVARCHAR(256)," + "contentURL NVARCHAR(256),"
					+ "supportURL NVARCHAR(256),"
					+ "twitterWord NVARCHAR(100) NOT NULL,"
					+ "previewImageDownloaded NVARCHAR(50) NOT NULL,"
					+ "localPreviewImageFile NVARCHAR(256),"
					+ "contentDownloaded NVARCHAR(50) NOT NULL,"
					+ "localContentFile NVARCHAR(256),"
					+ "collectionEnable BOOL NOT NULL,"
					+ "downloadType NUMBER NOT NULL," + "UNIQUE(name),"
					+ "PRIMARY KEY(objectId)" + ")");

			db.execSQL("CREATE TABLE if not exists SubActionTable ("
					+ "objectId NVARCHAR(50) NOT NULL,"
					+ "updatedAt DATETIME NOT NULL,"
					+ "subActionId NVARCHAR(50) NOT NULL,"
					+ "contentName NVARCHAR(50) NOT NULL,"
					+ "contentType NUMBER NOT NULL,"
					+ "contentURL NVARCHAR(256)," + "contentOrder NUMBER NOT NULL,"
					+ "contentWeight NUMBER NOT NULL,"
					+ "animationType NUMBER NOT NULL,"
					+ "localContentFile NVARCHAR(256)," + "PRIMARY KEY(objectId)"
					+ ")");

			db.execSQL("CREATE TABLE if not exists SubActionRelationalTable ("
					+ "objectId NVARCHAR(50) NOT NULL,"
					+ "updatedAt DATETIME NOT NULL,"
					+ "trackableId NVARCHAR(50) NOT NULL,"
					+ "subActionId NVARCHAR(50) NOT NULL,"
					+ "sequential NUMBER NOT NULL,"
					+ "holdInterval NUMBER NOT NULL,"
					+ "historyMaxNum NUMBER NOT NULL," + "PRIMARY KEY(objectId)"
					+ ")");

			// The only table with an autoincrement integer id; the others are keyed by objectId or
			// have no key.
			db.execSQL("CREATE TABLE if not exists HistoryTable ("
					+ "id integer primary key autoincrement not null,"
					+ "trackableId NVARCHAR(50) NOT NULL,"
					+ "objectId NVARCHAR(50) NOT NULL,"
					+ "subActionId NVARCHAR(50) NOT NULL,"
					+ "updatedAt DATETIME NOT NULL)");
		} catch (SQLiteException e) {
			e.printStackTrace();
			// Rethrowing aborts database creation; SQLiteOpenHelper runs onCreate inside a
			// transaction, so tables created before the failure are rolled back.
			throw e;
		}

		System.out.println("end create table");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// The new version is saved under "Database_Upgrade" before any migration, so it is
		// recorded even if a later statement throws.
		if (context != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("Database_Upgrade", newVersion);

			editor.commit();
		}

		// From version 1 or 2, the old LogTable becomes temp_LogTable and onCreate makes a fresh
		// LogTable, while the other tables are left alone by "if not exists". A 2 to 4 upgrade
		// runs this block and then the next one.
		if ((oldVersion == 1 || oldVersion == 2) && (newVersion >= 3)) {
			db.execSQL("ALTER TABLE LogTable RENAME TO temp_LogTable");
			onCreate(db);
		}
		
		if (oldVersion <= 3 && newVersion >= 4) {
			// SQLite only lets ALTER TABLE add a NOT NULL column that has a default, so existing
			// rows get collectionEnable 'true' and downloadType 1.
			db.execSQL(
					"ALTER TABLE TrackableTable ADD collectionEnable BOOL NOT NULL DEFAULT 'true'");
			db.execSQL(
					"ALTER TABLE TrackableTable ADD downloadType NUMBER NOT NULL DEFAULT 1");

		}
	}
}
