/*
 * Stores analytics events in the local SQLite log through EventLogDao and sends them to Parse as
 * "LogTable" objects, but only when the device is online and VideoPlayback.isgetServerTable is
 * false. recordEvent, recordTrackable and uploadPending first store the given database and
 * trackable id in fields that the private helpers read, so the helpers depend on that order. The
 * database field is static and is shared by every instance and by save callbacks that run later. A
 * successful background save goes through LogSaveCallback or PendingLogSaveCallback to a new
 * thread running retryUpload, which saves again and stores the server object id.
 */
package com.qualcomm.QCARSamples.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.parse.ParseObject;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.database.CollectionDao;
import com.qualcomm.QCARSamples.database.EventLogDao;
import com.qualcomm.QCARSamples.model.AgentInfo;
import com.qualcomm.QCARSamples.model.ContentInfo;
import com.qualcomm.QCARSamples.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;

public class AnalyticsLogger {

	private Context				context			= null;
	private EventLogDao	eventDao				= null;
	private CollectionDao		trackableDao	= null;
	/**
	 * Read by uploadEvent and isTrackableRecorded; recordEvent and recordTrackable set it, and
	 * uploadPending leaves it as it is.
	 */
	private String				trackableId		= "";
	/**
	 * Static, so the last database passed to any instance is the one that every instance and every
	 * pending callback writes to.
	 */
	private static SQLiteDatabase	database		= null;
	/**
	 * Reassigned for each upload. Each save callback keeps its own reference, so this field only
	 * holds the latest object.
	 */
	private ParseObject				logTable	= null;

	/**
	 * Built once in the constructor and attached to every upload under the macAddress key.
	 */
	private String	macAddress	= null;

	public AnalyticsLogger(Context context) {
		this.context = context;
		eventDao = new EventLogDao(this.context);
		trackableDao = new CollectionDao();
		macAddress = getDeviceIdentifier();
	}

	/**
	 * true asks EventLogDao.isTracked and false asks isCompleted; the only caller passes true.
	 */
	private boolean isTrackableRecorded(boolean uploadedOnly) {
		if (uploadedOnly) {
			return eventDao.isTracked(database, trackableId);
		} else {
			return eventDao.isCompleted(database, trackableId);
		}
	}

	private void uploadEvent() {
		// Loads the row for the current trackableId field, so the caller must have set it first.
		ContentInfo eventLog = eventDao.loadByTrackable(database, trackableId);
		
		// Nothing is sent while VideoPlayback.isgetServerTable is true, and a log without
		// applicationActiveAt is never sent.
		if (VideoPlayback.isgetServerTable == false) {

			if (eventLog.applicationActiveAt != null) {
				// A new object for each upload; the callback is handed this instance, so a later
				// upload that replaces the field does not change it.
				logTable = new ParseObject("LogTable");

				logTable.put("trackableId", trackableId);
				logTable.put("applicationActiveAt", eventLog.applicationActiveAt);
				logTable.put("macAddress", macAddress);

				// ContentInfo fields carry the log columns; keep this mapping
				// identical to the one in uploadPending.
				logTable.put("age", eventLog.age);
				logTable.put("sex", eventLog.sex);
				logTable.put("prefecture", eventLog.prefecture);
				logTable.put("occupation", eventLog.occupation);
				logTable.put("locationLatitude", eventLog.locationLatitude);
				logTable.put("locationLongitude", eventLog.locationLongitude);
				logTable.put("model", eventLog.model);
				logTable.put("osVersion", eventLog.osVersion);
				logTable.put("apkVersion", eventLog.apkVersion);

				logTable.put("eventType", eventLog.eventType);

				// On success, LogSaveCallback starts a thread that calls retryUpload(logTable,
				// false); a failed save leads to nothing further.
				logTable.saveInBackground(new LogSaveCallback(this, logTable));
			}
		}
	}

	/**
	 * Runs on a worker thread after a save of the given log. A failure of the first call is only
	 * printed, and the id is still stored against the log's trackableId; a pending log is then
	 * deleted.
	 */
	final void retryUpload(ParseObject logTable, boolean pending) {
		try {
			// A second, blocking save of an object that has already saved in the background; it
			// runs on the worker thread, not on the caller's thread.
			logTable.save();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentInfo eventInfo = new ContentInfo();
		// Only objectId and trackableId are set, so assignObjectId receives no other log fields.
		eventInfo.objectId = logTable.getObjectId();
		eventInfo.trackableId = logTable.getString("trackableId");
		eventDao.assignObjectId(database, eventInfo);
		// Rows are matched by the objectId just handed to assignObjectId, so this must come after
		// that call.
		if (pending)
			database.delete(VideoPlayback.LOG_TABLE, "objectId=?", new String[] { eventInfo.objectId });

	}

	private void uploadIfNeeded(boolean allowUpload) {
		boolean isNewLog = false;
		if (allowUpload) {
			// Event type 4 when upload is allowed and 0 otherwise; the only caller passes false.
			isNewLog = eventDao.logEvent(database, trackableId, 4);
		} else {
			isNewLog = eventDao.logEvent(database, trackableId, 0);
		}

		// While offline, the log is only written to the local table.
		if (isNewLog && NetworkUtil.isConnected(context)) {
			uploadEvent();
		}
	}

	private String getDeviceIdentifier() {

		// getDeviceId can return null; the fallback has 15 characters, so the grouping below still
		// applies.
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		if (deviceId == null) {
			deviceId = "000000000000000";
		}

		final int maxDeviceId = deviceId.length() - 1;
		// At most four separators, one per three characters: four for a 15-character id.
		final int maxMacId = deviceId.length() + Math.min(4, deviceId.length() / 3) - 1;
		// For 15 characters, maxMacId is 15 + 4 - 1 = 18, which gives 19 chars: the 15 id
		// characters plus separators at positions 3, 7, 11 and 15.
		char[] deviceIdChars = new char[maxMacId + 1];

		// Reversed device id with a ':' after every three characters
		int devCtr = maxDeviceId;
		// colCtr counts the characters written since the last ':'; devCtr walks the id from its
		// last character back to its first.
		int colCtr = 0;
		for (int i = 0; i <= maxMacId; i++) {
			if (colCtr == 3) {
				deviceIdChars[i] = ':';
				colCtr = 0;
			} else {

				deviceIdChars[i] = deviceId.charAt(devCtr);
				devCtr--;
				colCtr++;
			}
		}

		return String.valueOf(deviceIdChars);
	}

	public void recordEvent(SQLiteDatabase db, String trackableId, int eventType) {
		// Both fields must be set before logEvent and uploadEvent run, because those calls read
		// them.
		this.trackableId = trackableId;
		database = db;

		// Unlike recordTrackable, this lets the caller choose the event type.
		boolean isNewLog = eventDao.logEvent(database, trackableId, eventType);

		if (isNewLog && NetworkUtil.isConnected(context)) {
			uploadEvent();
		}
	}

	public void recordTrackable(SQLiteDatabase db, String trackableId, boolean isTrackable) {
		this.trackableId = trackableId;
		database = db;

		// A trackable not yet recorded as tracked gets a type-0 log, which is sent at once if it
		// is new and the device is online.
		if (isTrackableRecorded(true) == false) {
			uploadIfNeeded(false);
		}

		if (isTrackable) {

			// selectedIndex becomes the customIndex of the new collection entry.
			int selectedIndex = trackableDao.countRows(database, VideoPlayback.COLLECTION_TABLE);

			// Inserts only when the collection table is empty or lacks this trackable, so each
			// marker is added once; for example, with 3 rows a new marker is stored with
			// customIndex 3, at the end.
			if (selectedIndex == 0 || trackableDao.hasTrackable(database, this.trackableId) == false) {
				AgentInfo agentInfo = new AgentInfo();
				agentInfo.trackableId = this.trackableId;
				agentInfo.updatedAt = new Date();
				agentInfo.tweeted = false;
				agentInfo.customIndex = selectedIndex;
				trackableDao.insertItem(database, agentInfo);
			}
		}

	}

	public boolean uploadPending(SQLiteDatabase db) {
		// Only database is set here; uploadEvent below uses whatever trackableId the last record
		// call left.
		database = db;

		boolean isOnline = NetworkUtil.isConnected(context);

		if (isOnline && VideoPlayback.isgetServerTable == false ) {
			
			// Each pending log becomes its own ParseObject; a successful save runs retryUpload
			// with pending true, which deletes that row.
			ArrayList<ContentInfo> logs = eventDao.loadPending(database);

			for (ContentInfo eventInfo : logs) {

				logTable = new ParseObject("LogTable");

				logTable.put("trackableId", eventInfo.trackableId);
				logTable.put("applicationActiveAt", eventInfo.applicationActiveAt);
				logTable.put("macAddress", macAddress);

				logTable.put("age", eventInfo.age);
				logTable.put("sex", eventInfo.sex);
				logTable.put("prefecture", eventInfo.prefecture);
				logTable.put("occupation", eventInfo.occupation);
				logTable.put("locationLatitude", eventInfo.locationLatitude);
				logTable.put("locationLongitude", eventInfo.locationLongitude);
				logTable.put("model", eventInfo.model);
				logTable.put("osVersion", eventInfo.osVersion);
				logTable.put("apkVersion", eventInfo.apkVersion);

				logTable.put("eventType", eventInfo.eventType);

				logTable.saveInBackground(new PendingLogSaveCallback(this, logTable));
			}

			// Event type 6 is logged on both paths, online or not.
			eventDao.logEvent(database, "", 6);

			// Also tries the last recorded trackable's log, under the same rules as recordEvent.
			uploadEvent();

			// Only logs already saved are deleted here; each pending one goes once its own save
			// succeeds.
			database.delete(VideoPlayback.LOG_TABLE, "objectId IS NOT NULL", null);

			// true means the uploads were started, not that any save has finished.
			return true;
		}

		eventDao.logEvent(database, "", 6);
		return false;
	}
}
