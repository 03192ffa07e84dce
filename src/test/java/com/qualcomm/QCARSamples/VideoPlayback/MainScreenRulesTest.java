/*
 * Tests the failure paths and guard rules around the main screen's start-up, downloads and marker
 * handling. Each test breaks something before or after start, such as deleting served files, going
 * offline, replacing tables or pausing the screen. It then checks the dialog, toast, stored flag
 * or state that follows. Toasts are drained before each action, so only that action's toasts are
 * checked.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qualcomm.QCARSamples.database.DataSetDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.util.toast.CustomToastService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.ne.rakupuri.promoar.R;

/** The rules and error paths the main screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {
	@Rule
	public MainScreenFixture f = new MainScreenFixture();

	@Test
	public void dataSetThatCannotBeFetchedShowsTheRestartDialogAndTheCameraStillStarts() {
		// With both files gone, the server answers 404 for each.
		new File(f.www, "Marker.dat").delete();
		new File(f.www, "Marker.xml").delete();
		VideoPlayback a = f.start();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ERROR_RESTART_MESSAGE), shadowOf(error).getMessage().toString());
		// Start-up holds until the dialog is answered; after its button and 3000 ms the status
		// reaches 7.
		assertNotEquals(7, f.status());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainScreenFixture.idle(3000);
		assertEquals(7, f.status());
	}

	@Test
	public void dataSetFileThatCannotBeFetchedIsNotMarkedSaved() throws Exception {
		// The bytes are kept so the file can be served again for the second start.
		byte[] dat = Files.readAllBytes(new File(f.www, "Marker.dat").toPath());
		new File(f.www, "Marker.dat").delete();
		f.start();
		assertFalse(new DataSetDao().getDataSet(f.db(), "DS1").datDownloaded);
		// The screen is closed before restarting; the second start reads the same stored tables.
		f.stop();
		f.write("Marker.dat", dat);
		new File(f.www, "Marker.xml").delete();
		f.start();
		assertFalse(new DataSetDao().getDataSet(f.db(), "DS1").xmlDownloaded);
	}

	@Test
	public void contentThatCannotBeFetchedShowsTheErrorAndStaysUnstored() {
		new File(f.www, "pic.png").delete();
		VideoPlayback a = f.started();
		MainScreenFixture.toasts();
		f.seen("pic");
		assertEquals(ContentState.ERROR, a.mContentsState);
		assertFalse(new TrackableDao().getByName(f.db(), "pic").contentDownloaded);
		assertTrue(MainScreenFixture.toasts().contains(CustomToastService.ACTION_SHOW_DURATION + " " + a.getString(R.string.ERROR_CONTENT_MESSAGE)));
		// A direct download of the missing file reports failure too.
		assertFalse(new DownloadTask(a).downloadContent("pic", ".png"));
	}

	@Test
	public void webMarkerOfflineShowsTheOfflineError() {
		VideoPlayback a = f.started();
		MainScreenFixture.offline();
		MainScreenFixture.toasts();
		f.seen("web");
		assertEquals(ContentState.ERROR, a.mContentsState);
		assertTrue(MainScreenFixture.toasts().contains(CustomToastService.ACTION_SHOW_DURATION + " " + a.getString(R.string.ERROR_WEB_OFFLINE)));
	}

	@Test
	public void markersOutsideTheirPeriodAndRepeatsInTheZoomViewAreIgnored() throws Exception {
		// Only two markers, and vid's end date is moved into the past.
		f.rows("TrackableTable", f.marker("T0", "pic", 0, "pic.png", 0), f.marker("T1", "vid", 1, "vid.mp4", 2).replace("2099-", "2021-"));
		f.rows("TrackableRelationalTable", MainScreenFixture.relation("R0", "T0"), MainScreenFixture.relation("R1", "T1"));
		MainScreenFixture.pref("checkbox_max_view", true);
		f.started();
		// -2 for the expired marker; pic opens in the zoom view (-1), and reporting it again while
		// shown gives -2.
		assertEquals(-2, f.seen("vid"));
		assertEquals(-1, f.seen("pic"));
		assertEquals(-2, f.seen("pic"));
	}

	@Test
	public void backgroundUpdateWaitsWhileAMarkerIsShown() throws Exception {
		VideoPlayback a = f.started();
		f.seen("pic");
		f.write("Marker.dat", "DAT2".getBytes(StandardCharsets.UTF_8));
		// A later updatedAt and a new version mark the data set as changed on the server.
		f.rows("DataSetTable", "{\"objectId\":\"DS1\",\"updatedAt\":\"2099-01-01T00:00:00.000Z\",\"name\":\"Marker\",\"version\":\"2\","
				+ "\"dataSetDatURL\":\"" + f.base + "Marker.dat\",\"dataSetXmlURL\":\"" + f.base + "Marker.xml\"}");
		// A pause and resume brings the screen back while the picture is still shown; the old data
		// set file must stay in place with no temporary copy left.
		f.controller.pause().resume();
		MainScreenFixture.idle(100);
		File dir = a.getFileAccess().getDir(VideoPlayback.DATASET_DIR);
		assertEquals("DAT", new String(Files.readAllBytes(new File(dir, "Marker.dat").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(dir, "Marker.dat_tmp").exists());
		assertTrue(a.mIsStonesAndChipsDataSetActive); // the old data sets are detected again
	}

	@Test
	public void appPauseKeepsTheVideosPlace() {
		VideoPlayback a = f.started();
		f.seen("vid");
		VideoPlayerHelper player = a.mVideoPlayerHelper[0];
		int at = player.getCurrentPosition();
		assertTrue(at > 0);
		f.controller.pause();
		// Pausing the app releases the player; its position must survive until resume prepares it
		// again.
		assertEquals(MediaState.NOT_READY, player.getStatus());
		f.controller.resume();
		// Robolectric runs no GL thread, so the test calls onSurfaceCreated itself.
		a.mRenderer.onSurfaceCreated(null, null); // the GL thread makes its surface again
		MainScreenFixture.idle(100);
		assertEquals(MediaState.READY, player.getStatus());
		assertEquals(at, player.getCurrentPosition());
	}
}
