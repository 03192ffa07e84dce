package com.qualcomm.QCARSamples.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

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

	@Test
	public void eventIsUploadedAndItsObjectIdStoredBack() throws Exception {
		File backend = tmp.newFolder("backend");
		System.setProperty("parse.data.dir", backend.getPath());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();

		new AnalyticsLogger(app).recordEvent(db, "T1", 2);
		shadowOf(Looper.getMainLooper()).idle(); // the save's reply reaches LogSaveCallback

		// LogSaveCallback stores the objectId from a worker thread
		EventLogDao logs = new EventLogDao(app);
		String objectId = null;
		for (int i = 0; i < 100 && objectId == null; i++) {
			Thread.sleep(50);
			objectId = logs.loadByTrackable(db, "T1").objectId;
		}
		assertNotNull(objectId);

		JSONArray rows = new JSONArray(new String(Files.readAllBytes(new File(backend, "LogTable.json").toPath()),
				StandardCharsets.UTF_8));
		assertEquals(1, rows.length());
		JSONObject row = rows.getJSONObject(0);
		assertEquals(objectId, row.getString("objectId"));
		assertEquals("T1", row.getString("trackableId"));
		assertEquals(2, row.getInt("eventType"));
	}
}
