/*
 * Exercises each DAO of the app's SQLite schema on a database opened the way the app opens it.
 * Each DAO's test inserts rows, reads them back, updates and deletes them, and checks field round
 * trips, sort orders, counts and flags. The shared fixed timestamp and the at helper give
 * whole-second dates, so dates read back can be compared with equals.
 */
package com.qualcomm.QCARSamples.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.AgentInfo;
import com.qualcomm.QCARSamples.model.CompanyInfo;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.ContentInfo;
import com.qualcomm.QCARSamples.model.DataSetDTO;
import com.qualcomm.QCARSamples.model.NoticeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private static final Date T1 = new Date(1704067200000L); // 2024-01-01, whole seconds
	private Application app;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// As VideoPlayback.onCreate: the helper creates the file, then every reader opens it from the db dir.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(app);
		helper.getWritableDatabase();
		db = helper.getDatabase(app, new StorageDirs(app).getDir(VideoPlayback.DB_DIR));
	}

	/**
	 * Offsets T1 by whole seconds, and the long literal keeps the multiplication in long
	 * arithmetic. For example, at(2) is T1 plus 2000 ms.
	 */
	private static Date at(int seconds) {
		return new Date(T1.getTime() + seconds * 1000L);
	}

	@Test
	public void schemaIsCreatedEmpty() {
		String[] tables = { VideoPlayback.TRACKABLE_TABLE, VideoPlayback.DATASET_TABLE, VideoPlayback.LOG_TABLE,
				VideoPlayback.HISTORY_TABLE, VideoPlayback.COLLECTION_TABLE, VideoPlayback.SUBACTION_TABLE,
				VideoPlayback.SUBACTIONRELATIONAL_TABLE };
		DbUtils utils = new DbUtils();
		for (String table : tables) {
			// countRows takes the table name, so one helper covers the whole schema; the name is
			// also the assertion message, showing which table was not empty.
			assertEquals(table, 0, utils.countRows(db, table));
		}
	}

	@Test
	public void trackableRoundTripsAndReadsBackAvailable() {
		ActionDto a = new ActionDto();
		a.objectId = "T1"; a.updatedAt = T1; a.startAt = at(1); a.endAt = at(2);
		a.available = true; a.agentId = "ag"; a.companyId = "co"; a.name = "marker";
		a.previewImageFile = "http://127.0.0.1/p.png"; a.contentType = 4; a.contentURL = "http://127.0.0.1/m.mp4";
		a.twitterWord = "#w"; a.collectionEnable = true; a.downloadType = 2;
		ArrayList<ActionDto> rows = new ArrayList<ActionDto>();
		rows.add(a);
		TrackableDao dao = new TrackableDao();
		dao.insertAll(db, rows);

		// Reading by name must give back the booleans and the whole-second endAt exactly as they
		// were inserted.
		ActionDto read = dao.getByName(db, "marker");
		assertTrue(read.available);
		assertTrue(read.collectionEnable);
		assertEquals("T1", read.objectId);
		assertEquals(at(2), read.endAt);
		assertEquals(4, read.contentType);
		assertEquals(2, read.downloadType);
		// isNewVersion is false when the given time equals the stored updatedAt and true for a
		// later time, at(9) here.
		assertFalse(dao.isNewVersion(db, VideoPlayback.TRACKABLE_TABLE, "T1", T1));
		assertTrue(dao.isNewVersion(db, VideoPlayback.TRACKABLE_TABLE, "T1", at(9)));

		a.localPreviewImageFile = "/p.png"; a.previewImageDownloaded = true;
		a.localContentFile = "/m.mp4"; a.contentDownloaded = true;
		// The two status updates write the preview and content paths and flags separately; both
		// run before the read so the one row shows both.
		dao.updatePreviewStatus(db, a);
		dao.updateContentStatus(db, a);
		read = dao.getByObjectId(db, "T1");
		assertTrue(read.previewImageDownloaded && read.contentDownloaded);
		assertEquals("/m.mp4", read.localContentFile);

		a.available = false;
		// updateAll matches rows by objectId, so flipping available on the same object changes the
		// stored row instead of adding one.
		dao.updateAll(db, rows);
		assertFalse(dao.getByObjectId(db, "T1").available);
		dao.deleteAll(db);
		assertEquals(0, dao.countRows(db, VideoPlayback.TRACKABLE_TABLE));
	}

	@Test
	public void dataSetRoundTripsAndTracksDownloads() {
		DataSetDTO d = new DataSetDTO();
		d.objectId = "D1"; d.updatedAt = T1; d.dataSetDatFile = "http://127.0.0.1/a.dat";
		d.dataSetXmlFile = "http://127.0.0.1/a.xml"; d.version = "3"; d.name = "a";
		ArrayList<DataSetDTO> rows = new ArrayList<DataSetDTO>();
		rows.add(d);
		DataSetDao dao = new DataSetDao();
		dao.insertAll(db, rows);
		assertEquals("3", dao.getLatestVersion(db));

		d.localDataSetDatFile = "/a.dat"; d.localDataSetXmlFile = "/a.xml";
		dao.markDatDownloaded(db, d);
		dao.markXmlDownloaded(db, d);
		DataSetDTO read = dao.getDataSet(db, "D1");
		assertTrue(read.datDownloaded && read.xmlDownloaded);
		assertEquals("/a.xml", read.localDataSetXmlFile);
		assertEquals(T1, read.updatedAt);

		// Clears only the dat half: its flag goes false and its local path is blanked, while the
		// xml flag stays set.
		dao.markDatNotDownloaded(db, d);
		ArrayList<DataSetDTO> all = new ArrayList<DataSetDTO>();
		dao.loadAll(db, all);
		assertEquals(1, all.size());
		assertFalse(all.get(0).datDownloaded);
		assertEquals("", all.get(0).localDataSetDatFile);
		assertTrue(all.get(0).xmlDownloaded);

		dao.deleteAll(db, rows);
		// With the table empty, getLatestVersion gives null rather than a default.
		assertNull(dao.getLatestVersion(db));
		// The same object is inserted again under new ids. As text "9" would sort above "10", so
		// the expected "10" rules out a plain string maximum.
		for (String version : new String[] { "9", "10" }) {
			d.objectId = "V" + version; d.version = version; d.dataSetDatFile = version + ".dat";
			dao.insertAll(db, rows);
		}
		assertEquals("10", dao.getLatestVersion(db));
	}

	/**
	 * Builds content rows that share sub-action S1 and differ in id and contentOrder, the field
	 * the ordered load sorts on.
	 */
	private static ContentFile content(String objectId, int order) {
		ContentFile c = new ContentFile();
		c.objectId = objectId; c.updatedAt = T1; c.subActionId = "S1"; c.contentName = objectId;
		c.contentType = 1; c.contentUrl = "http://127.0.0.1/" + objectId; c.contentOrder = order;
		c.contentWeight = 5; c.animationType = 2;
		return c;
	}

	@Test
	public void subActionContentsRoundTripInOrder() {
		ArrayList<ContentFile> rows = new ArrayList<ContentFile>();
		rows.add(content("C1", 1));
		rows.add(content("C2", 2));
		SubActionDao dao = new SubActionDao();
		dao.insertAll(db, rows);

		ArrayList<ContentFile> desc = new ArrayList<ContentFile>();
		// false asks for descending contentOrder, so C2 (order 2) comes before C1 (order 1).
		dao.loadBySubActionOrdered(db, "S1", false, desc);
		assertEquals("C2", desc.get(0).objectId);
		assertEquals("C1", desc.get(1).objectId);

		ContentFile c1 = rows.get(0);
		c1.localContentFile = "/c1";
		// update rewrites the row found by objectId and must leave the other stored fields, such
		// as weight and animation type, intact.
		dao.update(db, c1);
		ContentFile read = dao.findByObjectId(db, "C1");
		assertEquals("/c1", read.localContentFile);
		assertEquals(5, read.contentWeight);
		assertEquals(2, read.animationType);

		dao.clearAll(db);
		// Unlike DataSetDao.getDataSet, findByObjectId returns null for a missing row.
		assertNull(dao.findByObjectId(db, "C1"));
	}

	@Test
	public void subActionRelationsRoundTrip() {
		NoticeInfo n = new NoticeInfo();
		n.objectId = "R1"; n.updatedAt = T1; n.trackableId = "T1"; n.subActionId = "S1";
		n.sequential = 1; n.holdInterval = 3000; n.historyMaxNum = 5;
		ArrayList<NoticeInfo> rows = new ArrayList<NoticeInfo>();
		rows.add(n);
		SubActionRelationalDao dao = new SubActionRelationalDao();
		dao.insertAll(db, rows);
		// Changing only historyMaxNum and updating by objectId must not add a second row.
		n.historyMaxNum = 7;
		dao.updateAll(db, rows);

		ArrayList<NoticeInfo> read = new ArrayList<NoticeInfo>();
		dao.loadAll(db, read);
		assertEquals(1, read.size());
		assertEquals("T1", read.get(0).trackableId);
		assertEquals("S1", read.get(0).subActionId);
		assertEquals(3000, read.get(0).holdInterval);
		assertEquals(7, read.get(0).historyMaxNum);
	}

	@Test
	public void historyIsTrimmedToItsMaximumKeepingNewest() {
		HistoryDao dao = new HistoryDao();
		ContentFile shown = content("C1", 1);
		// Four entries one second apart, from at(0) through at(3).
		for (int i = 0; i < 4; i++) {
			// as VideoPlayback: createEntry(subAction content, trackable objectId), then save
			CompanyInfo entry = dao.createEntry(shown, "T1");
			entry.updatedAt = at(i);
			dao.save(db, entry);
		}
		assertEquals(4, dao.countEntries(db, "S1", "T1", VideoPlayback.HISTORY_TABLE));

		// Trimming to 2 deletes the two oldest entries and reports true; the second call has
		// nothing to delete and reports false.
		assertTrue(dao.trimHistory(db, "S1", "T1", 2));
		assertFalse(dao.trimHistory(db, "S1", "T1", 2));
		ArrayList<CompanyInfo> left = new ArrayList<CompanyInfo>();
		dao.loadEntries(db, "S1", "T1", left);
		assertEquals(2, left.size());
		// Entries load newest first, and each keeps the objectId of the content it was created
		// from.
		assertEquals(at(3), left.get(0).updatedAt);
		assertEquals(at(2), left.get(1).updatedAt);
		assertEquals("C1", left.get(0).objectId);
	}

	@Test
	public void collectionRoundTripsByIndex() {
		CollectionDao dao = new CollectionDao();
		// Inserted in descending index, so the load order below shows sorting by customIndex
		// rather than by insertion.
		for (int i = 2; i >= 1; i--) {
			AgentInfo item = new AgentInfo();
			item.customIndex = i; item.trackableId = "T" + i; item.updatedAt = T1;
			dao.insertItem(db, item);
		}
		assertEquals("T2", dao.getTrackableId(db, 2));
		assertTrue(dao.hasTrackable(db, "T1"));

		ArrayList<AgentInfo> items = new ArrayList<AgentInfo>();
		dao.loadAll(db, items);
		assertEquals("T1", items.get(0).trackableId);
		items.get(0).tweeted = true;
		dao.updateAll(db, items);
		ArrayList<AgentInfo> read = new ArrayList<AgentInfo>();
		dao.loadAll(db, read);
		assertTrue(read.get(0).tweeted);
		assertFalse(read.get(1).tweeted);

		// Deleting by index removes T1's row, and getTrackableId gives null for an index with no
		// row.
		dao.deleteByIndex(db, 1);
		assertFalse(dao.hasTrackable(db, "T1"));
		assertNull(dao.getTrackableId(db, 1));
	}

	@Test
	public void eventLogKeepsOneRowPerTrackableUntilSent() {
		EventLogDao dao = new EventLogDao(app);
		// The later event for T1 updates its single row rather than adding one, which is why only
		// one row is pending below.
		assertTrue(dao.logEvent(db, "T1", 1));
		assertTrue(dao.isTracked(db, "T1"));
		assertFalse(dao.isCompleted(db, "T1"));
		assertTrue(dao.logEvent(db, "T1", 4));
		assertTrue(dao.isCompleted(db, "T1"));
		assertFalse(dao.isTracked(db, "T2"));

		// Rows without an objectId are pending; assigning one takes the row out of the pending
		// list.
		ArrayList pending = dao.loadPending(db);
		assertEquals(1, pending.size());
		ContentInfo sent = (ContentInfo) pending.get(0);
		assertEquals(999, sent.locationLatitude, 0); // no position known
		sent.objectId = "L1";
		assertTrue(dao.assignObjectId(db, sent));
		assertTrue(dao.loadPending(db).isEmpty());

		// clearLogs empties the table, so nothing counts as tracked afterwards.
		dao.clearLogs(db);
		assertFalse(dao.isTracked(db, "T1"));
	}
}
