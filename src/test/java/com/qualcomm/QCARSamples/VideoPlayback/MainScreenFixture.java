/*
 * Builds the world the main screen runs in during a test, as a JUnit rule. before() makes a
 * backend folder of JSON tables and a www folder served over HTTP. It writes the served files
 * first and then the table rows, whose URLs all start with base, so the server must be up before
 * any row helper runs. Tests then call start() or started(), report markers with seen(), move the
 * clock with idle(), and read results through status(), db(), events() and toasts(). after() tears
 * the activity down while the server still answers, and only then stops the server.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.qualcomm.QCARSamples.menu.config.SubActionManager;
import com.qualcomm.QCARSamples.util.toast.CustomToastService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jp.ne.rakupuri.promoar.R;

/**
 * The host around the main screen in tests: a backend folder (a data set, one marker of each
 * content type, two sub-actions), an HTTP server on 127.0.0.1 for their files, media info for
 * every player (videos 60 s, sounds 0.5 s), tasks run in place, and VideoPlayback started as the
 * launcher starts it.
 */
public class MainScreenFixture extends TemporaryFolder {
	/**
	 * backend holds one JSON array per table, each named after its table; www holds the files the
	 * server answers with.
	 */
	File backend, www;
	HttpServer server;
	/**
	 * URL prefix ending in a slash, which every row helper puts before file names; it stays null
	 * until before() has started the server.
	 */
	String base;
	/**
	 * start() sets controller and activity and stop() clears activity, so a null activity means no
	 * screen is running.
	 */
	ActivityController<VideoPlayback> controller;
	VideoPlayback activity;

	@Override
	protected void before() throws Throwable {
		// The temporary root must exist before newFolder can make folders under it.
		super.before();
		backend = newFolder("backend");
		www = newFolder("www");
		// Port 0 lets the system choose a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path, minus its leading slash, names a file in www; a missing file gets
			// a 404 with an empty body, which the error-path tests rely on after deleting files.
			File file = new File(www, exchange.getRequestURI().getPath().substring(1));
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 tells HttpServer that no body follows, so a HEAD reply carries only
			// the status.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The backend's tables are read from and written to this folder, which is why events()
		// finds LogTable.json there.
		System.setProperty("parse.data.dir", backend.getPath());
		// AsyncTasks run at once on the calling thread, so a download is finished when the call
		// that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Any source ending in .mp4 reports 60000 ms and anything else 500 ms, each with no
		// preparation delay, so players become prepared without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				ReflectionHelpers.<String>getField(source, "dataSource").endsWith(".mp4") ? 60000 : 500, 0));
		// Clears the SubActionManager singleton so sub-actions loaded in an earlier test don't
		// carry over.
		ReflectionHelpers.setStaticField(SubActionManager.class, "instance", null);

		write("Marker.dat", "DAT".getBytes(StandardCharsets.UTF_8));
		write("Marker.xml", "<QCARConfig/>".getBytes(StandardCharsets.UTF_8));
		write("pic.png", png());
		write("vid.mp4", new byte[20000]);
		write("page.html", "<html>page</html>".getBytes(StandardCharsets.UTF_8));
		// The model download is a zip holding a CSV and a PNG texture.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("model.csv"));
			out.write("3\n0,0,0,1,0,0,0,1,0\n0,0,1,0,0,1,0,0,1\n0,0,1,0,0,1\n".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("tex.png"));
			out.write(png());
		}
		write("model.zip", zip.toByteArray());

		rows("DataSetTable", "{" + row("DS1") + ",\"name\":\"Marker\",\"version\":\"1\",\"dataSetDatURL\":\"" + base
				+ "Marker.dat\",\"dataSetXmlURL\":\"" + base + "Marker.xml\"}");
		// Five markers with content types 0 to 4, all linked to DS1 below; T4 has no content URL
		// of its own and gets its content through the sub-action tied to it at the last row.
		rows("TrackableTable", marker("T0", "pic", 0, "pic.png", 0), marker("T1", "vid", 1, "vid.mp4", 2),
				marker("T2", "web", 2, "page.html", 0), marker("T3", "td", 3, "model.zip", 0), marker("T4", "rnd", 4, "", 0));
		rows("TrackableRelationalTable", relation("R0", "T0"), relation("R1", "T1"), relation("R2", "T2"),
				relation("R3", "T3"), relation("R4", "T4"));
		rows("SubActionTable", subAction("S1", "SA_0001", "clip", 1, "vid.mp4"), subAction("S2", "SA_0002", "prize", 0, "pic.png"));
		// SA_0001 is tied to T4 with sequential 1, and SA_0002 to T0 with sequential 0.
		rows("SubActionRelationalTable", subActionOf("SR1", "T4", "SA_0001", 1), subActionOf("SR2", "T0", "SA_0002", 0));
	}

	@Override
	protected void after() {
		stop();
		// A delay of 0 stops the server at once, before the temporary folders are deleted.
		server.stop(0);
		super.after();
	}

	static byte[] png() throws IOException {
		return png(8, 8);
	}

	/**
	 * Gives a black image of the given size; the zoom test uses a wide one to check that the
	 * aspect ratio is kept.
	 */
	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Overwrites any earlier file, so tests can change or restore what the server sends after
	 * before() has run.
	 */
	void write(String name, byte[] bytes) throws IOException {
		Files.write(new File(www, name).toPath(), bytes);
	}

	/**
	 * Replaces the whole table, so a test can narrow or alter a table by calling this again before
	 * start().
	 */
	void rows(String className, String... rows) throws IOException {
		Files.write(new File(backend, className + ".json").toPath(), ("[" + String.join(",", rows) + "]").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Gives only the shared fields, without braces, for the caller to wrap; tests move updatedAt
	 * later to mark a row as changed on the server.
	 */
	static String row(String id) {
		return "\"objectId\":\"" + id + "\",\"updatedAt\":\"2024-01-01T00:00:00.000Z\"";
	}

	/**
	 * The start and end are typed Date objects that bracket the present, so every marker is live
	 * until a test moves its end into the past; empty content gives an empty contentURL rather
	 * than base alone.
	 */
	String marker(String id, String name, int type, String content, int downloadType) {
		String date = "{\"__type\":\"Date\",\"iso\":\"%s-01-01T00:00:00.000Z\"}";
		return "{" + row(id) + ",\"name\":\"" + name + "\",\"contentType\":" + type + ",\"contentURL\":\"" + (content.isEmpty() ? "" : base + content)
				+ "\",\"previewImageURL\":\"" + base + "pic.png\",\"supportURL\":\"" + base + "support.html\",\"available\":true,\"downloadType\":"
				+ downloadType + ",\"collectionEnable\":true,\"startAt\":" + String.format(date, "2020") + ",\"endAt\":" + String.format(date, "2099") + "}";
	}

	static String relation(String id, String trackableId) {
		return "{" + row(id) + ",\"dataSetId\":\"DS1\",\"trackableId\":\"" + trackableId + "\"}";
	}

	String subAction(String id, String subActionId, String name, int type, String file) {
		return "{" + row(id) + ",\"subActionId\":\"" + subActionId + "\",\"contentName\":\"" + name + "\",\"contentType\":" + type
				+ ",\"contentUrl\":\"" + base + file + "\",\"contentOrder\":1,\"contentWeight\":1,\"animationType\":0}";
	}

	static String subActionOf(String id, String trackableId, String subActionId, int sequential) {
		return "{" + row(id) + ",\"trackableId\":\"" + trackableId + "\",\"subActionId\":\"" + subActionId + "\",\"sequential\":"
				+ sequential + ",\"holdInterval\":0,\"historyMaxNum\":5}";
	}

	/** The events uploaded to the backend, as "trackableId:eventType". */
	List<String> events() throws Exception {
		// A missing log table gives an empty list; optString and optInt fall back to "" and 0, so
		// a row with no trackableId and event type 6 reads ":6".
		File file = new File(backend, "LogTable.json");
		JSONArray rows = new JSONArray(file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "[]");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++)
			out.add(rows.getJSONObject(i).optString("trackableId") + ":" + rows.getJSONObject(i).optInt("eventType"));
		return out;
	}

	/** The toasts asked of the toast service since the last call, as "action text". */
	static List<String> toasts() {
		List<String> out = new ArrayList<String>();
		Intent service;
		// Each call takes services off the started queue, so one call before an action clears
		// older toasts and the next call sees only new ones.
		while ((service = shadowOf((Application) app()).getNextStartedService()) != null)
			out.add(service.getAction() + " " + service.getStringExtra(CustomToastService.EXTRA_TEXT));
		return out;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void pref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
	}

	static void offline() {
		// With no active network, the app sees no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper for the given time of the app's clock. */
	static void idle(long millis) {
		// Advances the paused main looper's clock, running every task due within the span,
		// including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the screen from the launcher and runs start-up until the camera runs. */
	VideoPlayback start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start, post-create, resume and makes the window visible.
		controller = Robolectric.buildActivity(VideoPlayback.class, launch).setup();
		activity = controller.get();
		// The tests expect start-up, including its delayed steps, to be done within 6000 ms of the
		// app's clock.
		idle(6000);
		return activity;
	}

	/** Starts the screen and closes the help that opens on the first run. */
	VideoPlayback started() {
		start();
		// Requires the help screen to have opened for a result; without it, .intent on the null
		// result throws.
		Intent help = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(help, Activity.RESULT_OK, null);
		idle(100);
		return activity;
	}

	/** The host reports a marker seen (a name) or lost (null). */
	int seen(String name) {
		// The tests read the result as a content type when content is shown on the marker, -1 on a
		// loss or a zoom-view show, and -2 when the marker is ignored; the 1500 ms then let
		// downloads and playback begin.
		int result = activity.loadTexturesCallJni(name);
		idle(1500);
		return result;
	}

	int status() {
		return ReflectionHelpers.<Integer>getField(activity, "mAppStatus");
	}

	SQLiteDatabase db() {
		return activity.openDatabase();
	}

	/** A view of what the zoom view shows: its container is brought to the front. */
	View zoomed(int id) {
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.ViewHolder);
		// The container added last is the topmost child, so it holds what the zoom view shows now.
		return holder.getChildAt(holder.getChildCount() - 1).findViewById(id);
	}

	void stop() {
		// Teardown is skipped when no screen was started or the screen already destroyed itself,
		// so after() also works following a test that ended the screen.
		if (activity != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
		activity = null;
	}
}
