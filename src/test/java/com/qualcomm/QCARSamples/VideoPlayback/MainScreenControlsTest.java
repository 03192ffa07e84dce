/*
 * Drives the main VideoPlayback screen through MainScreenFixture, which starts it and makes
 * markers seen by name. Each test acts as a user would, through clicks, touches, broadcasts,
 * results, lifecycle steps and rotation. It then checks the views, the started intents, stored
 * files, database rows and the logged events. Events are strings of a trackable id, a colon and a
 * code.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.menu.config.SettingView;
import com.qualcomm.QCARSamples.menu.imageView.GraphicContentView;
import com.qualcomm.QCARSamples.util.toast.CustomToastService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.ne.rakupuri.promoar.R;

/** The main screen's buttons, taps, update, broadcasts, results, Back and rotation. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenControlsTest {
	@Rule
	public MainScreenFixture f = new MainScreenFixture();
	VideoPlayback a;

	@Before
	public void setUp() {
		// Every test starts from a fully started screen.
		a = f.started();
	}

	/**
	 * Path where the screen stores downloaded content under a given name.
	 */
	File content(String name) {
		return new File(a.getFileAccess().getDir(VideoPlayback.CONTENT_DIR), name);
	}

	@Test
	public void previewThumbnailShowsTheMarkerAndOpensItsContent() throws Exception {
		f.seen("pic");
		ImageView preview = (ImageView) a.findViewById(R.id.ImageBtnPicture);
		// Seeing pic stores its preview image, which then fills the preview button.
		assertTrue(new File(a.getFileAccess().getDir(VideoPlayback.PREVIEW_DIR), "pic.png").length() > 0);
		assertNotNull(preview.getDrawable());
		assertTrue(f.events().contains("T0:0")); // the marker's first sighting
		preview.performClick();
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(GraphicContentView.class.getName(), open.getComponent().getClassName());
		// The preview opens for a result, and the graphic screen receives the stored content path
		// under "fliepass".
		assertEquals(content("pic.png").getPath(), open.getStringExtra("fliepass"));
	}

	@Test
	public void webButtonOpensTheSupportPageAndLogsIt() throws Exception {
		f.seen("pic");
		assertEquals(View.VISIBLE, a.findViewById(R.id.WebTransitions).getVisibility());
		a.findViewById(R.id.WebTransitionsBtn).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// f.base is the fixture server's root, so the support page resolves there.
		assertEquals(f.base + "support.html", web.getDataString());
		assertTrue(f.events().contains("T0:5"));
	}

	@Test
	public void downloadButtonStoresTheVideoWithProgress() {
		f.seen("vid");
		assertEquals(View.VISIBLE, a.findViewById(R.id.DownloadLayout).getVisibility());
		a.findViewById(R.id.DownloadBtn).performClick();
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.progressbarLayour);
		// Runs a single main-looper task so the bar can be checked while the download is still
		// reporting.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the first progress report
		assertTrue(bar.isShown());
		MainScreenFixture.idle(100);
		// The fixture's video is 20000 bytes: the bar ends at that value and the stored file has
		// that length.
		assertEquals(20000, bar.getProgress());
		assertEquals(20000, content("vid.mp4").length());
		assertTrue(new TrackableDao().getByName(f.db(), "vid").contentDownloaded);
		assertEquals(View.GONE, a.findViewById(R.id.DownloadLayout).getVisibility());
	}

	@Test
	public void tapOnTheMarkerPlaysTheSoundThenShowsTheResultAndRecordsIt() throws Exception {
		f.seen("pic");
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
		assertNull(a.ResultView); // the sound plays first
		MainScreenFixture.idle(1000);
		assertSame(a.findViewById(R.id.ViewHolder), a.ResultView.getParent());
		assertNotNull(((ImageView) a.ResultView.findViewById(R.id.ImageResource)).getDrawable());
		ArrayList history = new ArrayList();
		// The tap is saved as one history entry under sub-action SA_0002 and trackable T0.
		new HistoryDao().loadEntries(f.db(), "SA_0002", "T0", history);
		assertEquals(1, history.size());
		assertTrue(f.events().contains("T0:2"));
		a.onBackPressed(); // Back closes the result first
		assertNull(a.ResultView.getParent());
		assertFalse(a.isFinishing());
	}

	@Test
	public void backgroundUpdateReloadsTheDataSetsWithItsToasts() throws Exception {
		f.write("Marker.dat", "DAT2".getBytes(StandardCharsets.UTF_8));
		// The row points at the fixture server's Marker.dat, which was just rewritten to DAT2.
		f.rows("DataSetTable", "{\"objectId\":\"DS1\",\"updatedAt\":\"2099-01-01T00:00:00.000Z\",\"name\":\"Marker\",\"version\":\"2\","
				+ "\"dataSetDatURL\":\"" + f.base + "Marker.dat\",\"dataSetXmlURL\":\"" + f.base + "Marker.xml\"}");
		MainScreenFixture.toasts();
		f.controller.pause().resume(); // back on the camera, the server is asked for updates
		MainScreenFixture.idle(100);
		List<String> toasts = MainScreenFixture.toasts();
		assertTrue(toasts.contains(CustomToastService.ACTION_SHOW + " " + a.getString(R.string.TOAST_MESSAGE_UPDATE_NOW)));
		assertTrue(toasts.contains(CustomToastService.ACTION_SHOW_DURATION + " " + a.getString(R.string.TOAST_MESSAGE_UPDATE_END_OK)));
		File dat = new File(a.getFileAccess().getDir(VideoPlayback.DATASET_DIR), "Marker.dat");
		// The stored data set now holds the new bytes.
		assertEquals("DAT2", new String(Files.readAllBytes(dat.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void broadcastsLogEventsAndPauseForTheHelp() throws Exception {
		// Both collection broadcasts name their trackable in the "trackble" extra, and each is
		// logged with a different code.
		a.sendBroadcast(new Intent(VideoPlayback.COLLECTION_WEB).putExtra("trackble", "T1"));
		a.sendBroadcast(new Intent(VideoPlayback.COLLECTION_PREVIEW).putExtra("trackble", "T2"));
		a.sendBroadcast(new Intent(VideoPlayback.ACTION_HELP).putExtra("PAUSE", true));
		MainScreenFixture.idle(100);
		assertTrue(f.events().contains("T1:5"));
		assertTrue(f.events().contains("T2:1"));
		assertEquals(6, f.status()); // camera stopped
		a.sendBroadcast(new Intent(VideoPlayback.ACTION_HELP));
		MainScreenFixture.idle(100);
		// A help broadcast without PAUSE moves the status on to 7.
		assertEquals(7, f.status());
	}

	@Test
	public void resultsOfTheOpenedScreensAreTakenIn() throws Exception {
		// Settings come back with checkbox_max_view on; the how-to-use screen that follows is
		// closed with its own result.
		a.findViewById(R.id.SettionBtn).performClick();
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SettingView.class.getName(), settings.getComponent().getClassName());
		MainScreenFixture.pref("checkbox_max_view", true);
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
		Intent help = shadowOf(a).getNextStartedActivityForResult().intent; // how-to-use is on
		shadowOf(a).receiveResult(help, Activity.RESULT_OK, null);
		// With the zoom view on, seeing td returns -1 and starts Zoom3DView for a result instead.
		assertEquals(-1, f.seen("td")); // zoom view on: the model opens in its own screen
		Intent model = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Zoom3DView.class.getName(), model.getComponent().getClassName());
		// The tweet broadcast is sent before the model screen returns, and the T3 event is checked
		// only after that return.
		a.sendBroadcast(new Intent(VideoPlayback.ACTION_TWEET)); // tweeted from the model screen
		MainScreenFixture.idle(100);
		shadowOf(a).receiveResult(model, Activity.RESULT_CANCELED, null);
		assertTrue(f.events().contains("T3:4"));
		// After that, seeing pic also returns -1 and shows the image in the fixed zoom view.
		assertEquals(-1, f.seen("pic"));
		assertEquals(View.VISIBLE, f.zoomed(R.id.fixedImageView).getVisibility());
	}

	@Test
	public void rotationRebuildsTheMenuAndBackLeaves() {
		f.seen("pic");
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotating to landscape must rebuild the menu, with the preview image and web button still
		// showing.
		f.controller.configurationChange(land);
		MainScreenFixture.idle(100);
		assertNotNull(((ImageView) a.findViewById(R.id.ImageBtnPicture)).getDrawable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.WebTransitions).getVisibility());
		// With no result view open, Back finishes the screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
