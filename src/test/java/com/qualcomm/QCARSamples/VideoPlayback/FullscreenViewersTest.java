/*
 * Starts each full-screen viewer through Robolectric with the extras the app itself sends, backed
 * by ScreenFixture's storage, database and served files. The 3D tests insert a model marker, serve
 * its zip and run the background work. They then check the mesh fields, the stored files and the
 * surface, or check that the screen finishes with an error result when the zip is missing or cut.
 * The video test drives the VideoView's surface by hand and reads the result sent back on Back.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import static com.qualcomm.QCARSamples.menu.ScreenFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.qualcomm.QCARSamples.database.TrackableDao;
import com.qualcomm.QCARSamples.menu.ScreenFixture;
import com.qualcomm.QCARSamples.menu.config.CollectionGridView;
import com.qualcomm.QCARSamples.menu.config.SettingView;
import com.qualcomm.QCARSamples.model.ActionDto;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import jp.ne.rakupuri.promoar.R;

/** The full-screen viewers (video, 3D) and the max-view 3D screen, started as the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenViewersTest {
	@Rule
	public ScreenFixture fx = new ScreenFixture();

	@Before
	public void setUp() {
		// Every media source reports a 60000 ms duration, so seeking to 2000 and playing on stays
		// within the clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The system creates the video surface (VideoView's holder calls back). */
	private static void surfaceCreated(VideoView view) {
		SurfaceHolder holder = view.getHolder();
		// Robolectric creates no real surface, so each registered callback is called by hand with
		// the view's holder; idle(100) afterwards lets posted work run.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		idle(100);
	}

	@Test
	public void fullscreenVideoPlaysTheFileAndReturnsItsPositionAndState() throws Exception {
		File movie = fx.stored(VideoPlayback.CONTENT_DIR, "clip.mp4", new byte[] { 0 });
		// VideoPlayerHelper: movieName and currentSeekPosition, request VIDEOVIEW
		Intent intent = new Intent(fx.app, FullscreenPlayback.class);
		intent.putExtra("movieName", movie.getPath());
		intent.putExtra("currentSeekPosition", 2000);
		FullscreenPlayback screen = Robolectric.buildActivity(FullscreenPlayback.class, intent).setup().get();
		surfaceCreated((VideoView) screen.findViewById(R.id.surface_view));
		assertTrue(screen.mMediaPlayer.isPlaying());
		// Worked example: play from 2000 ms and idle 1000 ms, so the returned position is expected
		// at 3000 or more.
		idle(1000);

		screen.onBackPressed();

		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(movie.getPath(), result.getStringExtra("movieName"));
		assertTrue(result.getBooleanExtra("playing", false));
		assertTrue(result.getIntExtra("currentSeekPosition", 0) >= 3000);
	}

	private void modelMarker() throws Exception {
		// The marker T3, named model, has content type 3; its zip is served at /model.zip by the
		// fixture.
		ActionDto model = fx.marker("T3", "model", 3);
		model.contentURL = fx.url("/model.zip");
		model.supportURL = "http://127.0.0.1/support";
		fx.insert(model);
		fx.served.put("/model.zip", ScreenFixture.modelZip());
	}

	private Intent named(Class<?> screen) {
		Intent intent = new Intent(fx.app, screen);
		// Both 3D screens find their marker by this imageName extra.
		intent.putExtra("imageName", "model");
		return intent;
	}

	/**
	 * A finger dragged over the model's surface (the renderer's rotation is native); the move
	 * reaches the screen's pinch detector as well.
	 */
	private static void drag(TDSurfaceView surface, Object screen, String pinchDetector) {
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
		// The pinch detector is read from the screen's private field, whose name differs between
		// the two screens, and it must have seen the move.
		ScaleGestureDetector pinch = ReflectionHelpers.getField(screen, pinchDetector);
		assertEquals(MotionEvent.ACTION_MOVE, shadowOf(pinch).getOnTouchEventMotionEvent().getAction());
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 60, 40, 0));
	}

	@Test
	public void fullscreen3DDownloadsUnzipsAndLoadsTheModel() throws Exception {
		modelMarker();
		// ItemClickHandler / PlaybackMenu: imageName, request 5
		Fullscreen3DPlayback screen = Robolectric.buildActivity(Fullscreen3DPlayback.class,
				named(Fullscreen3DPlayback.class)).setup().get();
		// Runs the download and unzip that the screen started in the background.
		fx.runBackground();

		// The served model is one triangle: 3 vertices times 3 coordinates gives 9 floats, and 3
		// times 2 texture coordinates gives 6.
		assertEquals(3, screen.vertexCount);
		assertEquals(9, screen.vertices.length);
		assertEquals(6, screen.texCoords.length);
		assertTrue(screen.imagePath.endsWith("texture.png"));
		assertNotNull(screen.surfaceView);
		ActionDto stored = new TrackableDao().getByName(fx.db, "model");
		assertTrue(stored.contentDownloaded && new File(stored.localContentFile, "model.csv").exists());
		screen.surfaceView.onSurfaceCreated(null, null); // the GL thread: texture handed over
		drag(screen.surfaceView, screen, "scaleDetector");
	}

	@Test
	public void fullscreen3DWithoutItsModelReturnsAnError() {
		fx.insert(fx.marker("T3", "model", 3)); // nothing served at its URL
		Fullscreen3DPlayback screen = Robolectric.buildActivity(Fullscreen3DPlayback.class,
				named(Fullscreen3DPlayback.class)).setup().get();
		fx.runBackground();

		assertTrue(screen.isFinishing());
		// Both failure cases expect the same ERROR value of 1 in the result.
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("ERROR", 0));
	}

	@Test
	public void fullscreen3DWithACutModelZipReturnsAnError() throws Exception {
		modelMarker();
		byte[] zip = ScreenFixture.modelZip();
		int last = new String(zip, "ISO-8859-1").lastIndexOf("PK\3\4"); // the texture entry's header
		// A ZIP local header is 30 fixed bytes plus the file name. The cut therefore keeps the
		// texture header, its 11-character name and 4 more bytes, which leaves the texture data
		// incomplete.
		fx.served.put("/model.zip", java.util.Arrays.copyOf(zip, last + 30 + "texture.png".length() + 4));
		Fullscreen3DPlayback screen = Robolectric.buildActivity(Fullscreen3DPlayback.class,
				named(Fullscreen3DPlayback.class)).setup().get();
		fx.runBackground();

		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("ERROR", 0));
	}

	private Zoom3DView zoom3D() throws Exception {
		// ContentLoadTask: imageName, request TDVIEW
		Zoom3DView view = Robolectric.buildActivity(Zoom3DView.class, named(Zoom3DView.class)).setup().get();
		// Each call builds a new view and finishes its download before returning.
		fx.runBackground();
		return view;
	}

	@Test
	public void maxView3DLoadsTheModelWithItsMenuAndClosesOnEndActivity() throws Exception {
		modelMarker();
		Zoom3DView view = zoom3D();
		assertEquals(3, view.mNumVerts);
		assertNotNull(view.mView);
		// As in the fullscreen test, the surface is created by hand before the drag.
		view.mView.onSurfaceCreated(null, null);
		drag(view.mView, view, "scaleGestureDetector");
		view.findViewById(R.id.ImageResetBtn).performClick();

		// An endActivity broadcast sent through the app must finish the view once the looper
		// idles.
		fx.app.sendBroadcast(new Intent("endActivity"));
		idle(0);
		assertTrue(view.isFinishing());
	}

	@Test
	public void maxView3DMenuOpensPreviewSettingsCollectionAndWeb() throws Exception {
		modelMarker();
		// Parallel arrays: the button, the screen it should start (null means a web page), and the
		// broadcast it should send.
		int[] buttons = { R.id.ImageBtnPicture, R.id.SettionBtn, R.id.CollectionBtn, R.id.WebAccessBtn };
		String[] screens = { Fullscreen3DPlayback.class.getName(), SettingView.class.getName(),
				CollectionGridView.class.getName(), null };
		String[] broadcasts = { "actionlistner", "actionsetting", "actioncollection", "actiontweb" };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh view for each button, since every click finishes the view.
			Zoom3DView view = zoom3D();
			view.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(view).getNextStartedActivity();
			// Broadcasts pile up across iterations in the app shadow, one per click, so the i-th
			// one belongs to this button.
			Intent sent = shadowOf(fx.app).getBroadcastIntents().get(i);
			assertEquals(broadcasts[i], sent.getAction());
			assertTrue(view.isFinishing());
			if (screens[i] != null) {
				assertEquals(screens[i], started.getComponent().getClassName());
			} else {
				// The web button opens the marker's supportURL and names its trackable in
				// TRACKABLEID.
				assertEquals("http://127.0.0.1/support", started.getDataString());
				assertEquals("T3", sent.getStringExtra("TRACKABLEID"));
			}
			// Only the preview button carries the marker name on to Fullscreen3DPlayback.
			if (i == 0) assertEquals("model", started.getStringExtra("imageName"));
		}
	}
}
