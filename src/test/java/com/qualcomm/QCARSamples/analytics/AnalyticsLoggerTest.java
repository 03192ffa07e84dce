/*
 * Tests AnalyticsLogger against a file backend chosen through "parse.data.dir". The first test
 * records two events and checks that each backend row's objectId is written back to its local log.
 * The second logs an event while saves fail, and checks that it is deleted only after a later
 * upload succeeds. Saves reply through the main looper, but the objectIds are stored on a worker
 * thread, so both tests poll the database afterwards.
 */
package com.qualcomm.QCARSamples.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.EventLogDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state and location permissions are granted, so the logger isn't refused them
		// on this device.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// AsyncTasks run on the calling thread, as in the screen tests.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return app;
	}

	@Test
	public void eventsAreUploadedAndEachObjectIdStoredBack() throws Exception {
		File backend = tmp.newFolder("backend");
		System.setProperty("parse.data.dir", backend.getPath());
		Application app = app();
		// The device id is fixed so the macAddress column has a known expected value.
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setDeviceId("12345678");
		SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();

		AnalyticsLogger logger = new AnalyticsLogger(app);
		logger.recordEvent(db, "T1", 2);
		logger.recordEvent(db, "T2", 3);
		shadowOf(Looper.getMainLooper()).idle(); // the saves' replies reach LogSaveCallback

		// LogSaveCallback stores each objectId from a worker thread
		EventLogDao logs = new EventLogDao(app);
		String[] objectIds = new String[2];
		// Polls up to 100 times at 50 ms, about five seconds, until both objectIds are stored.
		for (int i = 0; i < 100 && (objectIds[0] == null || objectIds[1] == null); i++) {
			Thread.sleep(50);
			objectIds[0] = logs.loadByTrackable(db, "T1").objectId;
			objectIds[1] = logs.loadByTrackable(db, "T2").objectId;
		}

		JSONArray rows = new JSONArray(new String(Files.readAllBytes(new File(backend, "LogTable.json").toPath()),
				StandardCharsets.UTF_8));
		assertEquals(2, rows.length());
		// Rows come back in the order recorded: T1 with type 2, then T2 with type 3.
		for (int i = 0; i < 2; i++) {
			JSONObject row = rows.getJSONObject(i);
			assertNotNull(objectIds[i]);
			assertEquals(objectIds[i], row.getString("objectId"));
			assertEquals("T" + (i + 1), row.getString("trackableId"));
			assertEquals(i + 2, row.getInt("eventType"));
			assertEquals("876:543:21", row.getString("macAddress"));
		}
	}

	@Test
	public void pendingLogIsDeletedOnlyOnceItsSaveSucceeded() throws Exception {
		System.setProperty("parse.data.dir", new File(tmp.getRoot(), "none").getPath()); // saves fail
		Application app = app();
		SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();
		EventLogDao logs = new EventLogDao(app);
		logs.logEvent(db, "T1", 2); // logged while offline
		AnalyticsLogger logger = new AnalyticsLogger(app);

		// uploadPending returns true even when the save fails; the log must still be there
		// afterwards.
		assertTrue(logger.uploadPending(db));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("T1", logs.loadByTrackable(db, "T1").trackableId);

		// The same logger now saves into a real folder, so this upload succeeds.
		System.setProperty("parse.data.dir", tmp.newFolder("backend").getPath());
		assertTrue(logger.uploadPending(db));
		shadowOf(Looper.getMainLooper()).idle();
		// Polls until the worker thread has deleted the log, giving up after about five seconds.
		for (int i = 0; i < 100 && logs.loadByTrackable(db, "T1").trackableId != null; i++) {
			Thread.sleep(50);
		}
		assertNull(logs.loadByTrackable(db, "T1").trackableId);
	}
}
