/*
 * Drives the collection grid activity and the screens its cell menu starts, with Robolectric and
 * the rows, stored files and served bytes that the ScreenFixture rule prepares. Each test seeds
 * markers and the collection, opens the grid, taps a cell and picks an entry from the dialog that
 * appears. It then checks the started intent, the database rows, the files on disk or the cell
 * views. Background work is drained explicitly with runBackground and idle, so downloads and
 * looper posts finish before the assertions. The last tests go on into the history list and the
 * picture viewer, covering touch handling, draw results and history recording.
 */
package com.qualcomm.QCARSamples.menu;

import static com.qualcomm.QCARSamples.menu.ScreenFixture.PNG;
import static com.qualcomm.QCARSamples.menu.ScreenFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.QCARSamples.VideoPlayback.Fullscreen3DPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.FullscreenPlayback;
import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.database.EventLogDao;
import com.qualcomm.QCARSamples.database.SubActionDao;
import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.menu.config.CollectionGridView;
import com.qualcomm.QCARSamples.menu.config.CollectionGridViewLayout;
import com.qualcomm.QCARSamples.menu.config.HistoryListView;
import com.qualcomm.QCARSamples.menu.imageView.GraphicContentView;
import com.qualcomm.QCARSamples.model.ActionDto;
import com.qualcomm.QCARSamples.model.AgentInfo;
import com.qualcomm.QCARSamples.model.ContentFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import jp.ne.rakupuri.promoar.R;

/** The collection grid and the screens its item menu opens (history list, picture viewer). */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreenTest {
	/**
	 * A JUnit rule, so it wraps every test; the database, the served bytes and the stored files
	 * the tests use all come from it.
	 */
	@Rule
	public ScreenFixture fx = new ScreenFixture();
	/**
	 * Set by open; each test opens the grid once, after seeding its data.
	 */
	private CollectionGridView grid;

	/** A collected marker with its preview stored (cells without one show no menu). */
	private ActionDto collected(String objectId, String name, int contentType) throws Exception {
		ActionDto a = fx.marker(objectId, name, contentType);
		// Writes a real PNG into the preview directory and records its path, as a finished preview
		// download would.
		a.localPreviewImageFile = fx.stored(VideoPlayback.PREVIEW_DIR, name + ".png", PNG).getPath();
		a.previewImageDownloaded = true;
		return a;
	}

	private void downloaded(ActionDto a, String file) throws Exception {
		// Marks the content as downloaded and points it at a stored file, so menu actions use the
		// local copy.
		a.contentDownloaded = true;
		a.localContentFile = fx.stored(VideoPlayback.CONTENT_DIR, file, PNG).getPath();
	}

	private void open() {
		// CollectionClickListener: startActivityForResult(new Intent(playback, CollectionGridView.class), 7)
		grid = Robolectric.buildActivity(CollectionGridView.class, new Intent(fx.app, CollectionGridView.class)).setup().get();
		idle(0);
	}

	private GridView cells() {
		return (GridView) grid.findViewById(R.id.listview);
	}

	private String info() {
		return ((TextView) grid.findViewById(R.id.mainTextView)).getText().toString();
	}

	/** Taps a cell and picks an entry of the menu it shows. */
	private Intent choose(int position, int item) {
		// The cell tap opens a dialog whose entries depend on the marker's state, so the same item
		// index means different actions from test to test.
		cells().performItemClick(cells().getChildAt(position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(0);
		// Null when the chosen entry starts no activity.
		return shadowOf(grid).getNextStartedActivity();
	}

	@Test
	public void gridShowsCollectedMarkersFetchesThumbnailsAndDropsExpiredOnes() throws Exception {
		// An unavailable marker is dropped from the collection when the grid opens, and the dialog
		// checked below names it.
		ActionDto gone = fx.marker("TC", "gamma", 1);
		gone.available = false;
		fx.insert(collected("TA", "alpha", 0), gone, fx.marker("TB", "beta", 1));
		// beta has no stored preview, so the grid must fetch this served image.
		fx.served.put("/beta.png", PNG);
		fx.collect("TA", "TC", "TB");

		open();
		// Lets the thumbnail download finish, so beta's preview flag and file can be checked.
		fx.runBackground();

		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("gamma"));
		assertEquals(2, cells().getAdapter().getCount());
		// The info line is the count followed by the plural string; a single item uses the
		// singular string instead, as the delete test shows.
		assertEquals("2" + grid.getString(R.string.COLLECTION_INFO_MULTIPLE), info());
		List<AgentInfo> rows = fx.collection();
		assertEquals(2, rows.size());
		// Collected as TA, TC, TB; with TC removed, TB closes the gap and is renumbered to index
		// 1.
		assertEquals("TB", rows.get(1).trackableId);
		assertEquals(1, rows.get(1).customIndex);
		ActionDto beta = new TrackableDao().getByObjectId(fx.db, "TB");
		assertTrue(beta.previewImageDownloaded && new File(beta.localPreviewImageFile).length() > 0);
	}

	@Test
	public void menuOpensEachContentTypeAndTheSupportPage() throws Exception {
		ActionDto picture = collected("T0", "pic", 0), video = collected("T1", "mov", 1), draw = collected("T4", "draw", 4);
		downloaded(picture, "pic.png");
		picture.supportURL = "http://127.0.0.1/support";
		video.downloadType = draw.downloadType = 0;
		fx.insert(picture, video, collected("T2", "web", 2), collected("T3", "model", 3), draw);
		fx.subAction("T4", "SA_4", 0, 0, fx.file("F4", 1, 1, "/prize.mp4"));
		fx.collect("T0", "T1", "T2", "T3", "T4");
		open();

		Intent intent = choose(0, 0); // content menu: open, browser, delete
		assertEquals(GraphicContentView.class.getName(), intent.getComponent().getClassName());
		// The viewer receives the downloaded picture's local path, not its URL.
		assertEquals(picture.localContentFile, intent.getStringExtra("fliepass"));
		// Opening a picture also sends a broadcast naming the trackable, the first broadcast of
		// this test.
		Intent preview = shadowOf(fx.app).getBroadcastIntents().get(0);
		assertEquals("collectionpreview", preview.getAction());
		assertEquals("T0", preview.getStringExtra("trackble"));
		// The second entry opens the support page as a view intent with that URL as its data.
		assertEquals("http://127.0.0.1/support", choose(0, 1).getDataString());

		intent = choose(1, 0);
		assertEquals(FullscreenPlayback.class.getName(), intent.getComponent().getClassName());
		// The movie has not been downloaded, so the player gets the remote content URL.
		assertEquals(video.contentURL, intent.getStringExtra("movieName"));
		// The web marker's first entry opens its content URL directly as intent data.
		assertEquals(fx.url("/web.dat"), choose(2, 0).getDataString());

		intent = choose(3, 0);
		assertEquals(Fullscreen3DPlayback.class.getName(), intent.getComponent().getClassName());
		// The 3D player is given the marker name rather than a file path.
		assertEquals("model", intent.getStringExtra("imageName"));

		intent = choose(4, 0); // sub-action video: drawn, recorded, played
		assertEquals(FullscreenPlayback.class.getName(), intent.getComponent().getClassName());
		assertEquals(fx.url("/prize.mp4"), intent.getStringExtra("movieName"));
		// Drawing through the menu records one history entry for the sub-action and trackable
		// pair.
		assertEquals(1, fx.historyCount("SA_4", "T4"));
	}

	@Test
	public void deleteRemovesTheRowsAndFilesOfTheMarkerAndRenumbersTheRest() throws Exception {
		ActionDto doomed = collected("TX", "doomed", 1);
		downloaded(doomed, "doomed.mp4");
		fx.insert(doomed, collected("TY", "kept", 0));
		ContentFile prize = fx.file("FX", 1, 1, "/prize.png");
		prize.localContentFile = fx.stored(VideoPlayback.CONTENT_DIR, "prize.png", PNG).getPath();
		fx.subAction("TX", "SA_X", 0, 0, prize);
		fx.history("TX", "SA_X", "FX", 1000000000000L);
		fx.collect("TX", "TY");
		open();

		choose(0, 1); // history menu: open, delete, history
		// Deletion only happens once the confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);

		List<AgentInfo> rows = fx.collection();
		assertEquals(1, rows.size());
		assertEquals("TY", rows.get(0).trackableId);
		// The remaining marker is renumbered to 0, so indexes still start at zero.
		assertEquals(0, rows.get(0).customIndex);
		ActionDto after = new TrackableDao().getByObjectId(fx.db, "TX");
		assertFalse(after.contentDownloaded || after.previewImageDownloaded);
		// The marker's content, its preview and its sub-action content file are all removed from
		// disk.
		for (String path : new String[] { doomed.localContentFile, doomed.localPreviewImageFile, prize.localContentFile })
			assertFalse(path, new File(path).exists());
		// The sub-action row itself stays; only its local path is cleared.
		assertNull(new SubActionDao().findByObjectId(fx.db, "FX").localContentFile);
		assertEquals(0, fx.historyCount("SA_X", "TX"));
		assertEquals(1, cells().getAdapter().getCount());
		assertEquals("1" + grid.getString(R.string.COLLECTION_INFO_ONE), info());
	}

	@Test
	public void downloadFromTheMenuStoresTheMovieAndShowsItsBadges() throws Exception {
		// Only sizes are checked, so the served bytes are all zero.
		fx.served.put("/mov.dat", new byte[12000]);
		fx.insert(collected("T1", "mov", 1));
		fx.collect("T1");
		open();
		View cell = cells().getChildAt(0);
		// Badge 1 marks content that is not downloaded; after the download, badge 2 replaces it.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.dlbadge1).getVisibility()); // not downloaded yet

		choose(0, 2); // download menu: open, delete, download
		fx.runBackground();

		ActionDto after = new TrackableDao().getByObjectId(fx.db, "T1");
		assertTrue(after.contentDownloaded);
		assertEquals(12000, new File(after.localContentFile).length());
		// The progress bar's maximum equals the served length, 12000 bytes.
		assertEquals(12000, ((ProgressBar) cell.findViewById(R.id.collection_progress)).getMax());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.dlbadge2).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.dlbadge1).getVisibility());
	}

	@Test
	public void dragToReorderIsSaved() throws Exception {
		fx.insert(collected("TA", "alpha", 0), collected("TB", "beta", 0), collected("TC", "gamma", 0));
		// Eight markers are more than the grid shows at once, which the scrolling half needs.
		String[] ids = { "TA", "TB", "TC", "T3", "T4", "T5", "T6", "T7" }; // more than the grid shows
		for (int i = 3; i < ids.length; i++) fx.insert(collected(ids[i], "m" + i, 0));
		fx.collect(ids);
		open();
		CollectionGridViewLayout layout = (CollectionGridViewLayout) grid.findViewById(R.id.gridlayout);
		View target = cells().getChildAt(2);
		// Layout coordinates include the grid's offset inside the layout, and the extra pixel puts
		// the point inside the third cell rather than on its edge.
		float x = cells().getLeft() + target.getLeft() + 1, y = cells().getTop() + target.getTop() + 1;

		// The long press starts the drag; the move and the release then go through the layout's
		// intercept method.
		cells().getOnItemLongClickListener().onItemLongClick(cells(), cells().getChildAt(0), 0, 0);
		layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));

		List<AgentInfo> rows = fx.collection();
		// Dropping TA on the third cell puts it at position 2 and shifts TB and TC up by one.
		assertEquals("TB TC TA", rows.get(0).trackableId + " " + rows.get(1).trackableId + " " + rows.get(2).trackableId);

		// Scrolled down, the long-pressed cell is the one hidden while it is dragged.
		cells().setSelection(ids.length - 1);
		idle(0);
		View pressed = cells().getChildAt(1);
		// The position passed is an adapter position, first visible plus one; the loop checks that
		// only child 1, the view at that position, is hidden.
		cells().getOnItemLongClickListener().onItemLongClick(cells(), pressed, cells().getFirstVisiblePosition() + 1, 0);
		for (int i = 0; i < cells().getChildCount(); i++)
			assertEquals(i == 1 ? View.INVISIBLE : View.VISIBLE, cells().getChildAt(i).getVisibility());
		// A release outside every cell ends the drag.
		layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1, -1, 0));
	}

	@Test
	public void historyListShowsTheKeptDrawsAndReplaysOne() throws Exception {
		fx.insert(collected("TH", "hist", 0));
		ContentFile first = fx.file("F1", 1, 1, "/one.png");
		first.localContentFile = fx.stored(VideoPlayback.CONTENT_DIR, "one.png", PNG).getPath();
		fx.subAction("TH", "SA_H", 1, 0, first, fx.file("F2", 2, 1, "/two.png")); // keeps 2 draws
		fx.history("TH", "SA_H", "F2", 1000000000000L);
		fx.history("TH", "SA_H", "F2", 1100000000000L);
		// Three draws are stored, the newest for F1; the list below shows only two, with F1 first.
		fx.history("TH", "SA_H", "F1", 1200000000000L);
		fx.collect("TH");
		open();

		Intent intent = choose(0, 2); // history menu: open, delete, history
		assertEquals(HistoryListView.class.getName(), intent.getComponent().getClassName());
		HistoryListView list = Robolectric.buildActivity(HistoryListView.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Robolectric does not lay out list rows by itself; this creates them so the child views
		// can be read.
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getCount());
		assertEquals(2, fx.historyCount("SA_H", "TH"));
		assertEquals("F1", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

		shadowOf(rows).performItemClick(0);
		Intent replay = shadowOf(list).getNextStartedActivity();
		// A replay from the list carries the history flag, and the viewer built from it shows the
		// stored result.
		assertTrue(replay.getBooleanExtra("history", false));
		GraphicContentView viewer = Robolectric.buildActivity(GraphicContentView.class, replay).setup().get();
		assertTrue(viewer.findViewById(R.id.ImageResource).isShown());
	}

	@Test
	public void pictureViewerZoomsAndDrawsOnTapRepeatingTheResultWithinTheHoldInterval() throws Exception {
		int[] sounds = { 0 };
		// Counts every media source the player prepares and gives each a 10 ms duration, so sounds
		// finish within the idle time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> { sounds[0]++; return new ShadowMediaPlayer.MediaInfo(10, 0); });
		ActionDto picture = collected("TP", "pic", 0);
		downloaded(picture, "pic.png");
		fx.insert(picture);
		ContentFile prize = fx.file("FP", 1, 1, "/prize.png");
		prize.animationType = 1;
		fx.subAction("TP", "SA_P", 0, 2, prize); // hold interval: a day
		fx.served.put("/prize.png", PNG);
		fx.collect("TP");
		open();
		GraphicContentView viewer = Robolectric.buildActivity(GraphicContentView.class, choose(0, 0)).setup().get();
		// The first child of the content root's first child is the zoomable image view.
		View image = ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

		// Pointer index 1 is encoded into the action, as POINTER_DOWN and POINTER_UP need for the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
		// The two fingers start 100 apart, with their midpoint at 150.
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200));
		Matrix fit = new Matrix();
		// The inverse of the fitted matrix maps screen points back to bitmap points for the check
		// below.
		drawn(image).invert(fit);
		// Spreading the fingers to 50 and 300 makes the gap 250, so the scale is 250 / 100 = 2.5
		// and the midpoint moves to 175.
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 300));
		assertEquals(2.5f, ReflectionHelpers.<Float>getField(image, "zoomScale"), 0.001f);
		float[] point = { 150, 0 }; // the picture's point at the pinch start stays under the fingers' midpoint
		fit.mapPoints(point);
		drawn(image).mapPoints(point);
		// The bitmap point that was under x 150 is now drawn at 175, the new midpoint, so the
		// pinch stays anchored on the fingers.
		assertEquals(175f, point[0], 0.01f);
		assertEquals(0f, point[1], 0.01f);
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 50, 300));
		image.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 50));
		// Lifting every finger restores scale 1.
		assertEquals(1f, ReflectionHelpers.<Float>getField(image, "zoomScale"), 0.001f);
		assertNull(viewer.findViewById(R.id.ImageResource)); // a pinch draws nothing

		// Reset so that only the tap's sounds are counted.
		sounds[0] = 0;
		tap(image);
		assertTrue(viewer.findViewById(R.id.ImageResource).isShown());
		assertEquals(2, sounds[0]); // the tap's sound, then the result's once
		assertEquals(1, fx.historyCount("SA_P", "TP"));
		// The draw also logs event type 3 for the trackable.
		assertEquals(3, new EventLogDao(fx.app).loadByTrackable(fx.db, "TP").eventType);

		// Back closes the result view but leaves the viewer open.
		viewer.onBackPressed();
		assertNull(viewer.findViewById(R.id.ImageResource));
		tap(image);
		assertTrue(viewer.findViewById(R.id.ImageResource).isShown());
		assertEquals(1, fx.historyCount("SA_P", "TP")); // the same result again, not recorded
	}

	/** The matrix the view draws its bitmap with. */
	private static Matrix drawn(View view) {
		// The drawing code may reuse its matrix, so a copy is kept; the result stays null if the
		// view draws no bitmap.
		Matrix[] m = { null };
		view.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) { m[0] = new Matrix(matrix); }
		});
		return m[0];
	}

	/** Fingers at the given x positions. */
	private static MotionEvent fingers(int action, float... xs) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			(ids[i] = new MotionEvent.PointerProperties()).id = i;
			(at[i] = new MotionEvent.PointerCoords()).x = xs[i];
		}
		// Every pointer sits at y 0, with an id equal to its index, so pointer indexes and ids
		// match.
		return MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A tap; its sound then plays to the end. */
	private static void tap(View view) {
		// A short press with no movement, so it is handled as a tap rather than a pinch.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(1000);
	}
}
