/*
 * Checks ContentManager against server tables served as JSON files from a temporary folder, then
 * reads the results back through the DAOs. The sync test seeds a local SQLite database and calls
 * loadServerTables, updateDatabase and syncSubActionData in that order. It then checks which rows
 * were inserted, updated and deleted, and that stale data-set files were removed from disk. The
 * update-check test collects each boolean the listener reports, in call order.
 */
package com.qualcomm.QCARSamples.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.qualcomm.QCARSamples.database.DataSetDao;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.DataSetDTO;

import org.junit.Before;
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
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

	/**
	 * Fresh for every test, so the backend folder and the data-set files start empty and are gone
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File backend;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backend = tmp.newFolder("backend");
		// serverRows writes its table files into this folder, so each test's manager reads only
		// that test's tables; it is set in setUp so no test sees another's files.
		System.setProperty("parse.data.dir", backend.getPath());
		app = RuntimeEnvironment.getApplication();
		// AsyncTask background work now runs inline on the calling thread. Results posted back
		// still wait on the main looper, which is why the update-check test idles it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Overwrites the whole table file, so a second call for the same class replaces its rows; an
	 * empty JSON array stands for a table with no rows.
	 */
	private void serverRows(String className, String rows) throws Exception {
		Files.write(new File(backend, className + ".json").toPath(), rows.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds a row as if both files were already downloaded, with version 1 and an update time
	 * older than every server row, so a newer server row counts as an update.
	 */
	private DataSetDTO localDataSet(String objectId, String name, File dat, File xml) {
		DataSetDTO dto = new DataSetDTO();
		dto.objectId = objectId;
		dto.updatedAt = new Date(1704067200000L); // 2024-01-01
		dto.dataSetDatFile = "http://127.0.0.1/" + name + "-old.dat";
		dto.dataSetXmlFile = "http://127.0.0.1/" + name + "-old.xml";
		dto.version = "1";
		dto.name = name;
		dto.localDataSetDatFile = dat.getPath();
		dto.localDataSetXmlFile = xml.getPath();
		dto.datDownloaded = true;
		dto.xmlDownloaded = true;
		return dto;
	}

	@Test
	public void syncInsertsUpdatesAndDeletesLocalRows() throws Exception {
		SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();
		DataSetDao dataSetDao = new DataSetDao();
		File oldDat = tmp.newFile("setA.dat"), oldXml = tmp.newFile("setA.xml");
		File goneDat = tmp.newFile("setB.dat"), goneXml = tmp.newFile("setB.xml");
		ArrayList<DataSetDTO> local = new ArrayList<DataSetDTO>();
		local.add(localDataSet("DS1", "setA", oldDat, oldXml));
		local.add(localDataSet("DS2", "setB", goneDat, goneXml));
		// DS1 comes back from the server as version 2 and DS2 not at all, while DS3 exists only on
		// the server: one update, one delete and one insert.
		dataSetDao.insertAll(db, local);

		// Template for the typed date objects that startAt and endAt use; updatedAt is sent as a
		// plain ISO string instead.
		String date = "{\"__type\":\"Date\",\"iso\":\"%s\"}";
		// DS1 gives its files as plain URL fields, while DS3 nests them in typed file objects
		// carrying a url, so both shapes must end up in dataSetDatFile.
		serverRows("DataSetTable", "[{\"objectId\":\"DS1\",\"updatedAt\":\"2024-02-01T00:00:00.000Z\",\"name\":\"setA\",\"version\":\"2\","
				+ "\"dataSetDatURL\":\"http://127.0.0.1/setA.dat\",\"dataSetXmlURL\":\"http://127.0.0.1/setA.xml\"},"
				+ "{\"objectId\":\"DS3\",\"updatedAt\":\"2024-02-01T00:00:00.000Z\",\"name\":\"setC\",\"version\":\"1\","
				+ "\"dataSetDatFile\":{\"__type\":\"File\",\"name\":\"setC.dat\",\"url\":\"http://127.0.0.1/setC.dat\"},"
				+ "\"dataSetXmlFile\":{\"__type\":\"File\",\"name\":\"setC.xml\",\"url\":\"http://127.0.0.1/setC.xml\"}}]");
		serverRows("TrackableTable", "[{\"objectId\":\"T1\",\"updatedAt\":\"2024-02-01T00:00:00.000Z\","
				+ "\"startAt\":" + String.format(date, "2024-01-01T00:00:00.000Z") + ",\"endAt\":" + String.format(date, "2099-01-01T00:00:00.000Z")
				+ ",\"available\":true,\"agentId\":\"ag\",\"companyId\":\"co\",\"name\":\"marker1\","
				+ "\"previewImageURL\":\"http://127.0.0.1/marker1.png\",\"contentType\":1,\"contentURL\":\"http://127.0.0.1/marker1.mp4\","
				+ "\"supportURL\":\"http://127.0.0.1/\",\"twitterWord\":\"#ar\",\"collectionEnable\":true,\"downloadType\":0}]");
		serverRows("TrackableRelationalTable", "[{\"objectId\":\"R1\",\"updatedAt\":\"2024-02-01T00:00:00.000Z\",\"dataSetId\":\"DS1\",\"trackableId\":\"T1\"}]");
		serverRows("SubActionTable", "[{\"objectId\":\"S1\",\"updatedAt\":\"2024-02-01T00:00:00.000Z\",\"subActionId\":\"sub1\","
				+ "\"contentName\":\"prize\",\"contentType\":0,\"contentUrl\":\"http://127.0.0.1/prize.png\",\"contentOrder\":1,"
				+ "\"contentWeight\":10,\"animationType\":0}]");
		// An empty relation table; syncSubActionData must still store the S1 content row.
		serverRows("SubActionRelationalTable", "[]");

		ContentManager manager = new ContentManager(app);
		// The two database steps are called only after the load reports success.
		assertTrue(manager.loadServerTables());
		manager.updateDatabase(db);
		manager.syncSubActionData(db);

		ArrayList<DataSetDTO> after = new ArrayList<DataSetDTO>();
		dataSetDao.loadAll(db, after);
		// Two rows: DS2 removed and DS3 added next to the updated DS1.
		assertEquals(2, after.size());
		assertEquals("2", dataSetDao.getDataSet(db, "DS1").version);
		assertEquals("http://127.0.0.1/setC.dat", dataSetDao.getDataSet(db, "DS3").dataSetDatFile);
		// getDataSet returns an object even for a missing row; only its null objectId marks the
		// absence.
		assertEquals(null, dataSetDao.getDataSet(db, "DS2").objectId);
		// Deleting a data set removes its local files, and the version change on DS1 removes DS1's
		// old files too.
		assertFalse(goneDat.exists() || goneXml.exists());
		assertFalse(oldDat.exists() || oldXml.exists());

		ActionDto marker = new TrackableDao().getByObjectId(db, "T1");
		assertEquals("marker1", marker.name);
		assertEquals(1, marker.contentType);
		assertTrue(marker.available);
		assertNotNull(new SubActionDao().findByObjectId(db, "S1"));
	}

	@Test
	public void updateCheckReportsTrueAndFalse() throws Exception {
		serverRows("DataSetTable", "[{\"objectId\":\"DS1\",\"updatedAt\":\"2024-02-01T00:00:00.000Z\",\"name\":\"setA\"}]");
		ContentManager manager = new ContentManager(app);
		final ArrayList<Boolean> results = new ArrayList<Boolean>();
		manager.setListener(results::add);

		manager.checkServerUpdates(new Date(1704067200000L)); // 2024-01-01: the row is newer
		// Delivers the first result to the listener before the second check starts, so results
		// keep call order.
		shadowOf(Looper.getMainLooper()).idle();
		manager.checkServerUpdates(new Date(1709251200000L)); // 2024-03-01: nothing newer
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, results.size());
		assertTrue(results.get(0));
		assertFalse(results.get(1));
	}
}
