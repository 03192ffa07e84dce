/*
 * A JUnit rule that gives each Robolectric test a fresh setting and stops the local HTTP server
 * afterwards. before() does its steps in a set order. It first points the parse.data.dir system
 * property at a new temp folder, then clears the SubActionManager singleton and cancels any
 * earlier DownloadManager work. After that it creates the schema and opens the shared database,
 * captures AsyncTask bodies, and starts the server. The helper methods write rows through the
 * app's own DAOs into that database, and the URLs they build point at the server, which answers
 * from the served map. Tests must call runBackground() before checking anything an AsyncTask
 * produces.
 */
package com.qualcomm.QCARSamples.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.common.StorageDirs;
import com.qualcomm.QCARSamples.database.CollectionDao;
import com.qualcomm.QCARSamples.database.DatabaseOpenHelper;
import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.database.SubActionRelationalDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.AgentInfo;
import com.qualcomm.QCARSamples.model.CompanyInfo;
import com.qualcomm.QCARSamples.model.ContentFile;
import com.qualcomm.QCARSamples.model.NoticeInfo;
import com.qualcomm.QCARSamples.util.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * What the screens find when the program starts them: the app database with rows (created as
 * VideoPlayback does), files served over HTTP on 127.0.0.1, a backend folder, and AsyncTask
 * bodies held until runBackground(), as the pool runs them after the caller returns.
 */
public class ScreenFixture extends ExternalResource {
	/**
	 * A 4×4 RGB image whose pixels are all zero, so it is black, encoded as PNG by ImageIO once
	 * when the class loads; modelZip uses it as the texture.
	 */
	public static final byte[] PNG = png();
	public Application app;
	public SQLiteDatabase db;
	/**
	 * Response bodies keyed by request path, such as "/a.png". Tests fill this map, and a path
	 * with no entry gets a 404. The server thread reads it, so fill it before the code under test
	 * fetches.
	 */
	public final Map<String, byte[]> served = new HashMap<String, byte[]>();
	/**
	 * AsyncTask bodies handed to the overridden executor, kept in submission order until
	 * runBackground drains them.
	 */
	private final List<Runnable> background = new ArrayList<Runnable>();
	private HttpServer server;

	@Override
	protected void before() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new temp folder on every run, so the backend folder named by parse.data.dir starts
		// empty in each test.
		System.setProperty("parse.data.dir", Files.createTempDirectory("backend").toString());
		// Clears the static SubActionManager instance left by an earlier test in the same JVM.
		SubActionManager.instance = null;
		// Cancels whatever an existing DownloadManager still holds from an earlier test; with no
		// manager, nothing is done.
		if (DownloadManager.getInstance(null) != null) DownloadManager.getInstance(null).cancelAll();
		// Opening and closing the helper's writable database comes first, so the tables exist
		// before getDatabase opens the file under VideoPlayback.DB_DIR that both the tests and the
		// screens use.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(app);
		helper.getWritableDatabase();
		helper.close();
		db = helper.getDatabase(app, dir(VideoPlayback.DB_DIR));
		// From here on, AsyncTask execution only appends the body to background instead of running
		// it on a worker. Nothing an AsyncTask does happens until runBackground runs it on the
		// test thread.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Port 0 makes the OS pick a free port, which url() reads back; a backlog of 0 means the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only the path is matched, so a query string does not change which body is served.
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// A length of -1 tells HttpServer there is no body; 0 would announce a chunked body
			// instead.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			// Closing the response stream ends the exchange, in the 404 case as well.
			try (OutputStream out = exchange.getResponseBody()) { if (body != null) out.write(body); }
		});
		server.start();
	}

	@Override
	protected void after() {
		// A delay of 0 stops the server at once without waiting for open exchanges; the temp
		// folder and database files stay on disk.
		server.stop(0);
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The checked IOException is rethrown unchecked so png() can initialise the static PNG
		// field; writing to an in-memory stream is not expected to fail.
		try { ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
		return out.toByteArray();
	}

	/** A 3D model zip as the server holds it: the mesh (.csv: count, vertices, normals, texture coordinates) and its texture. */
	public static byte[] modelZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("model.csv"));
			// Three vertices: one line with 3 x,y,z positions (9 numbers), one with 3 normals (9
			// numbers) and one with 3 u,v pairs (6 numbers).
			zip.write("3\n0,0,0,1,0,0,0,1,0\n0,0,1,0,0,1,0,0,1\n0,0,1,0,0,1\n".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("texture.png"));
			zip.write(PNG);
		}
		// The bytes are read only after the try block, because closing the ZipOutputStream is what
		// writes the archive's central directory.
		return bytes.toByteArray();
	}

	public File dir(String name) {
		// Resolves the folder through StorageDirs, as the app does, so files written here sit
		// where the screens look for them.
		return new StorageDirs(app).getDir(name);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the held AsyncTask bodies (and any they start) on this thread, then the main looper. */
	public void runBackground() {
		while (!background.isEmpty()) background.remove(0).run();
		// Bodies started by another body are appended to the list and run by the same loop.
		// idle(0) then runs what is due on the main looper, without moving the clock. A task
		// started from a main-looper message during this idle stays in background until the next
		// call.
		idle(0);
	}

	public static void idle(long millis) {
		// Runs the main-looper messages due within millis of fake time and moves the clock forward
		// by that much; with 0, only the messages already due run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A file already stored in one of the app's folders. */
	public File stored(String dirName, String name, byte[] bytes) throws IOException {
		File f = new File(dir(dirName), name);
		// Creates any missing parent folders, so a name such as "sub/a.png" also works; an
		// existing file is overwritten.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	public ActionDto marker(String objectId, String name, int contentType) {
		ActionDto a = new ActionDto();
		a.objectId = objectId; a.name = name; a.contentType = contentType;
		// startAt at time 0 and an endAt far ahead put the current time inside the marker's period
		// in any test.
		a.updatedAt = new Date(); a.startAt = new Date(0); a.endAt = new Date(4102444800000L);
		a.available = true; a.agentId = "ag"; a.companyId = "co"; a.twitterWord = "#" + name;
		// Both URLs point at this fixture's server; for marker("A1", "a", 0) they are /a.png and
		// /a.dat. A test must put bodies under those paths in served, or the fetch gets a 404.
		a.previewImageFile = url("/" + name + ".png"); a.contentURL = url("/" + name + ".dat");
		a.supportURL = ""; a.collectionEnable = true; a.downloadType = 1;
		return a;
	}

	public void insert(ActionDto... markers) {
		new TrackableDao().insertAll(db, new ArrayList<ActionDto>(Arrays.asList(markers)));
	}

	/** Collection entries in this order, as AnalyticsLogger.recordTrackable adds them. */
	public void collect(String... trackableIds) {
		for (int i = 0; i < trackableIds.length; i++) {
			AgentInfo entry = new AgentInfo();
			// customIndex is the argument position, so collect("A", "B") stores A with index 0 and
			// B with index 1.
			entry.customIndex = i; entry.trackableId = trackableIds[i]; entry.updatedAt = new Date();
			new CollectionDao().insertItem(db, entry);
		}
	}

	public List<AgentInfo> collection() {
		ArrayList<AgentInfo> rows = new ArrayList<AgentInfo>();
		// loadAll fills the list it is given; the rows come back in whatever order CollectionDao
		// reads them.
		new CollectionDao().loadAll(db, rows);
		return rows;
	}

	/** A marker's sub-action relation and the sub-action's files, as the catalogue sync stores them. */
	public NoticeInfo subAction(String trackableId, String subActionId, int sequential, int holdInterval, ContentFile... files) {
		NoticeInfo relation = new NoticeInfo();
		// The relation id is derived from the marker ("R-T1" for "T1"), so two relations made for
		// one marker share an objectId.
		relation.objectId = "R-" + trackableId; relation.updatedAt = new Date(); relation.trackableId = trackableId;
		relation.subActionId = subActionId; relation.sequential = sequential; relation.holdInterval = holdInterval; relation.historyMaxNum = 2;
		new SubActionRelationalDao().insertAll(db, new ArrayList<NoticeInfo>(Arrays.asList(relation)));
		// The passed ContentFile objects are changed in place to belong to this sub-action before
		// they are inserted; with no files, an empty list is inserted.
		for (ContentFile f : files) f.subActionId = subActionId;
		new SubActionDao().insertAll(db, new ArrayList<ContentFile>(Arrays.asList(files)));
		return relation;
	}

	public ContentFile file(String objectId, int order, int weight, String path) {
		ContentFile f = new ContentFile();
		// Every file gets contentType 0 and its objectId as its name, so only order, weight and
		// URL differ between files.
		f.objectId = objectId; f.updatedAt = new Date(); f.contentName = objectId; f.contentType = 0;
		f.contentUrl = url(path); f.contentOrder = order; f.contentWeight = weight;
		return f;
	}

	/** A history row: file fileId of the sub-action drawn for the marker at the given time. */
	public void history(String trackableId, String subActionId, String fileId, long at) {
		CompanyInfo row = new CompanyInfo();
		// objectId holds the id of the file that was drawn, and at is a time in epoch
		// milliseconds, so later values count as later draws.
		row.trackableId = trackableId; row.objectId = fileId; row.subActionId = subActionId; row.updatedAt = new Date(at);
		new HistoryDao().save(db, row);
	}

	public int historyCount(String subActionId, String trackableId) {
		// Counts the rows in VideoPlayback.HISTORY_TABLE for this sub-action and marker pair,
		// using the same DAO the app uses.
		return new HistoryDao().countEntries(db, subActionId, trackableId, VideoPlayback.HISTORY_TABLE);
	}
}
