/*
 * Web client for the overlay. A finished page triggers nothing here, since capture happens in
 * PictureCaptureListener; a load error calls the player's updateFileStatus.
 */
package com.qualcomm.QCARSamples.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class OverlayWebViewClient extends WebViewClient {
	final WebViewOverlay	overlay;

	OverlayWebViewClient(final WebViewOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description,
				    final String failingUrl) {
		overlay.player.updateFileStatus();
	}

}
