/*
 * Carries out the URL loads that WebViewOverlay.loadUrl queues. Message 0 sets pageLoaded, clears
 * the player's web texture and loads message.obj in the web view; any other message goes to
 * Handler's default dispatch.
 */
package com.qualcomm.QCARSamples.webview;

import android.os.Handler;
import android.os.Message;

class OverlayHandler extends Handler {
	final WebViewOverlay	overlay;

	OverlayHandler(final WebViewOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void dispatchMessage(final Message message) {
		// Message 0 carries the URL to load
		if (0 == message.what) {
			overlay.pageLoaded = true;
			overlay.player.setWebViewTexture(null);
			overlay.webView.loadUrl(message.obj.toString());
		}

		else {
			super.dispatchMessage(message);
		}
	}

}
