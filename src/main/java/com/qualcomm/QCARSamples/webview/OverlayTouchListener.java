/*
 * Forwards every touch on the web view to the player and returns true, so the event is consumed
 * and the web view's own touch handling does not run.
 */
package com.qualcomm.QCARSamples.webview;

import android.view.MotionEvent;
import android.view.View;

class OverlayTouchListener implements View.OnTouchListener {
	final WebViewOverlay	overlay;

	OverlayTouchListener(final WebViewOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		overlay.player.onTouchEvent(event);

		return true;
	}
}
