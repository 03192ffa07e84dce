/*
 * Each test starts the screen past the help, reports a marker by name with seen(), checks the
 * views and state that result, and then reports the loss with null. The value seen() returns shows
 * the path taken: the content type when shown over the marker, -1 for a loss or for the zoom view.
 * The fixture's backend supplies one marker for each content type.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.QCARSamples.database.HistoryDao;
import com.qualcomm.QCARSamples.scalableView.ZoomVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import jp.ne.rakupuri.promoar.R;

/** A marker seen and lost for each content type: on the marker (overlay), then in the zoom view. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMarkerTest {
	@Rule
	public MainScreenFixture f = new MainScreenFixture();

	@Test
	public void pictureShownOnTheMarkerAndDroppedWhenLost() {
		VideoPlayback a = f.started();
		assertEquals(VideoPlayback.PICTURE, f.seen("pic"));
		TextView frame = (TextView) a.findViewById(R.id.seachText);
		assertEquals(a.getString(R.string.OVERLAY_FOUND_MARKER), frame.getText().toString());
		assertNotNull(a.getPictureTextures());
		assertEquals(ContentState.PLAYING, a.mContentsState);
		// Showing the picture also stores its file in the content folder.
		assertTrue(new File(a.getFileAccess().getDir(VideoPlayback.CONTENT_DIR), "pic.png").length() > 0);
		assertEquals(-1, f.seen(null));
		assertEquals(a.getString(R.string.OVERLAY_LOST_MARKER), frame.getText().toString());
	}

	@Test
	public void videoPausedWhenLostAndResumedWhenSeenAgain() {
		VideoPlayback a = f.started();
		assertEquals(VideoPlayback.VIDEO, f.seen("vid"));
		VideoPlayerHelper player = a.mVideoPlayerHelper[0];
		assertEquals(MediaState.PLAYING, player.getStatus());
		assertEquals(-1, f.seen(null));
		f.seen(null); // a repeated loss keeps the paused video's name
		assertEquals(MediaState.PAUSED, player.getStatus());
		assertEquals(VideoPlayback.VIDEO, f.seen("vid"));
		assertEquals(MediaState.PLAYING, player.getStatus());
	}

	@Test
	public void webPageShownOverTheMarkerAndHiddenWhenLost() {
		VideoPlayback a = f.started();
		assertEquals(VideoPlayback.WEB, f.seen("web"));
		WebView web = (WebView) a.findViewById(R.id.ARWebView);
		assertEquals(f.base + "page.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		f.seen(null);
		assertEquals(View.INVISIBLE, web.getVisibility());
		// A page load queued just before the screen is destroyed must run without failing when the
		// looper next idles.
		a.mWebView.loadUrl(f.base + "page.html");
		f.stop(); // the screen closes before the queued load runs
		MainScreenFixture.idle(100);
	}

	@Test
	public void modelLoadedOntoTheMarkerAndDroppedWhenLost() {
		VideoPlayback a = f.started();
		assertEquals(VideoPlayback.TD, f.seen("td"));
		// Nine entries, the same as the count of numbers on the second row of the model CSV.
		assertEquals(9, a.mVerts.length);
		assertEquals(3, a.getTextureCount()); // progress, warning and the model's texture
		assertEquals(ContentState.PLAYING, a.mContentsState);
		f.seen(null);
		// The model's texture is released on loss, leaving the two fixed textures.
		assertEquals(2, a.getTextureCount());
	}

	@Test
	public void randomSubActionVideoPlaysAndIsRecorded() throws Exception {
		VideoPlayback a = f.started();
		assertEquals(VideoPlayback.RANDOM_VIDEO, f.seen("rnd"));
		assertEquals(MediaState.PLAYING, a.mVideoPlayerHelper[0].getStatus());
		// S1 is the only sub-action whose SA_0001 is tied to T4.
		assertEquals("S1", VideoPlayback.getSubActionDTO().objectId);
		ArrayList history = new ArrayList();
		// A play of a sub-action leaves one history row for that pair of sub-action and marker.
		new HistoryDao().loadEntries(f.db(), "SA_0001", "T4", history);
		assertEquals(1, history.size());
		// The play is also sent to the backend log, in the "trackableId:eventType" form events()
		// returns.
		assertTrue(f.events().contains("T4:2"));
	}

	@Test
	public void zoomViewShowsEachContentTypeAndKeepsItWhenLost() throws Exception {
		// With this preference, contents open in the zoom view and seen() returns -1.
		MainScreenFixture.pref("checkbox_max_view", true);
		// A 32x8 picture: the drawn height must be a quarter of the width, e.g. a width of 400
		// draws 100 high.
		f.write("pic.png", MainScreenFixture.png(32, 8));
		VideoPlayback a = f.started();
		assertEquals(-1, f.seen("pic"));
		View picture = f.zoomed(R.id.fixedImageView);
		assertEquals(View.VISIBLE, picture.getVisibility());
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) picture.getLayoutParams();
		// The picture's centre is its top margin plus half its height.
		assertEquals(a.getCenterLine(false), place.topMargin + place.height / 2); // centred on the free area
		Canvas canvas = new Canvas();
		picture.draw(canvas);
		int width = picture.getWidth();
		assertTrue(shadowOf(canvas).getDescription().contains("height=" + width / 4 + " and width=" + width)); // 32x8 kept
		// In the zoom view, contents stay up after the marker is lost.
		f.seen(null);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(-1, f.seen("vid"));
		ZoomVideoView video = (ZoomVideoView) f.zoomed(R.id.fixedVideoView);
		assertTrue(video.isPlaying());
		f.seen(null);
		assertTrue(video.isPlaying());
		assertEquals(-1, f.seen("web"));
		assertEquals(f.base + "page.html", shadowOf((WebView) f.zoomed(R.id.fixedWebView)).getLastLoadedUrl());
		f.seen(null);
		assertEquals(-1, f.seen("rnd"));
		assertTrue(((ZoomVideoView) f.zoomed(R.id.fixedVideoView)).isPlaying());
		f.seen(null);
		assertEquals(-1, f.seen("td")); // the model opens in its own screen
		Intent model = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Zoom3DView.class.getName(), model.getComponent().getClassName());
		assertEquals("td", model.getStringExtra("imageName"));
	}
}
