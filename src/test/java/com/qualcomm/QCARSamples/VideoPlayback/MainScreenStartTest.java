/*
 * Tests start-up from the launcher: the full online path, an offline start with stored data, an
 * offline first start, and the start that follows a crash. The first test checks each stage in
 * order: progress dialog, logging, stored markers, data set files, camera status, views and the
 * first-run help. Later tests start the screen twice, closing it between runs, so stored tables
 * carry over unless the crash flag wipes them.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.qualcomm.QCAR.QCAR;
import com.qualcomm.QCARSamples.common.ApplicationBase;
import com.qualcomm.QCARSamples.database.DataSetDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.menu.config.HelpView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import jp.ne.rakupuri.promoar.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {
	@Rule
	public MainScreenFixture f = new MainScreenFixture();

	@Test
	public void startsUpToTheCamera() throws Exception {
		VideoPlayback a = f.start();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(5, loading.getProgress()); // one step a start-up message
		assertFalse(loading.isShowing());
		assertTrue(f.events().contains(":6")); // start logged and pending logs uploaded
		// Five markers, one per row of the fixture's TrackableTable.
		assertEquals(5, new TrackableDao().countRows(f.db(), VideoPlayback.TRACKABLE_TABLE));
		assertTrue(QCAR.isInitialized());
		File dat = new File(a.getFileAccess().getDir(VideoPlayback.DATASET_DIR), "Marker.dat");
		assertEquals("DAT", new String(Files.readAllBytes(dat.toPath())));
		assertTrue(new DataSetDao().getDataSet(f.db(), "DS1").xmlDownloaded);
		assertEquals(7, f.status());
		assertTrue(a.mRenderer.mIsActive);
		assertSame(a.findViewById(R.id.ViewHolder), a.mGlView.getParent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.SettionBtn).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ImageBtnPicture).getVisibility());
		Intent help = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(HelpView.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("FIRSTPAGE", false));
		assertEquals(-2, a.loadTexturesCallJni("pic")); // no marker is read while the help is open
		// With the server gone, the file check cannot learn the remote size and must keep the
		// stored file.
		f.server.stop(0); // the server's size can't be asked: the stored data set stays
		a.datFileCheck();
		assertTrue(dat.exists());
	}

	@Test
	public void offlineStartUsesTheStoredDataSetsAndContent() throws Exception {
		f.started();
		f.seen("pic");
		f.stop();
		// DS1 gets a later updatedAt and no file URLs, so an offline start sees a change it can't
		// fetch.
		f.rows("DataSetTable", "{" + MainScreenFixture.row("DS1").replace("2024", "2099") + ",\"name\":\"Marker\",\"version\":\"2\"}");
		MainScreenFixture.offline();
		// Dialogs are counted before the second start, so any new dialog would raise the count.
		int dialogs = ShadowDialog.getShownDialogs().size();
		MainScreenFixture.toasts();
		VideoPlayback a = f.started();
		assertEquals(7, f.status());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(MainScreenFixture.toasts().isEmpty()); // no update of the server's change is tried offline
		assertEquals(VideoPlayback.PICTURE, f.seen("pic"));
		assertNotNull(a.getPictureTextures());
	}

	@Test
	public void offlineWithoutStoredMarkersShowsTheConnectionErrorAndEnds() {
		MainScreenFixture.offline();
		VideoPlayback a = f.start();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.ERROR_CONNECTION_TITLE), shadowOf(error).getTitle().toString());
		// Dismissing the error ends the screen once the looper runs.
		error.dismiss();
		MainScreenFixture.idle(10);
		assertTrue(a.isFinishing());
	}

	@Test
	public void crashSetsTheAbortFlagAndTheNextStartWipesTheTables() {
		f.start();
		f.stop();
		// The handler the test reads here is the one in place after the first start.
		Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
		// the runtime's own handler, which the app's handler passes the crash on to
		ReflectionHelpers.setField(crash, "defaultHandler", (Thread.UncaughtExceptionHandler) (t, e) -> {});
		crash.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(MainScreenFixture.app()).getBoolean(ApplicationBase.abortFlagKey, false));
		MainScreenFixture.offline();
		// The second start is offline, so with the tables wiped there are no stored markers to
		// fall back on.
		VideoPlayback a = f.start();
		assertEquals(0, new TrackableDao().countRows(f.db(), VideoPlayback.TRACKABLE_TABLE));
		assertEquals(a.getString(R.string.ERROR_CONNECTION_TITLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The default true would pass only if the flag was missing, so false proves the start
		// cleared it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean(ApplicationBase.abortFlagKey, true));
	}
}
