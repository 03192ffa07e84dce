/*
 * Owns the AR web view and turns page loads into player textures. The constructor finds and
 * configures the view, attaches the picture, client and touch listeners, and starts it hidden.
 * loadUrl queues message 0 on messageHandler, which performs the load, and PictureCaptureListener
 * then captures the rendered page. The helper classes read and set the package-visible player,
 * webView and pageLoaded fields.
 */
package com.qualcomm.QCARSamples.webview;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

import jp.ne.rakupuri.promoar.R;

public class WebViewOverlay {

	VideoPlayback	player			= null;
	WebView			webView			= null;
	boolean			pageLoaded		= false;

	private final int	visibilityDefault	= View.VISIBLE;

	public WebViewOverlay(final VideoPlayback activity, final ViewGroup rootView) {
		player = activity;

		webView = (WebView) rootView.findViewById(R.id.ARWebView);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setPictureListener(new PictureCaptureListener(this));
		webView.setWebViewClient(new OverlayWebViewClient(this));
		webView.setOnTouchListener(new OverlayTouchListener(this));
		webView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clients are detached and a queued load is dropped before destroy so no late callback
	 * reaches the player; afterwards loadUrl returns false and getVisibility returns -1.
	 */
	public void release() {
		if (webView != null) {
			messageHandler.removeMessages(0);
			try {
				webView.stopLoading();
			} catch (Exception e) {
			}

			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.removeAllViews();
			webView.destroy();
			webView = null;

			player = null;
		}
	}

	/**
	 * Acts only on an actual change; switching to INVISIBLE or GONE also stops any load in
	 * progress, and exceptions from stopLoading are ignored.
	 */
	public void applyVisibility(final int visibility) {
		if (webView != null) {
			if (webView.getVisibility() != visibility) {
				webView.setVisibility(visibility);
				if (webView.getVisibility() == View.INVISIBLE || webView.getVisibility() == View.GONE) {
					try {
						webView.stopLoading();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * true means the load was queued, not that the page has loaded.
	 */
	public boolean loadUrl(final String url) {
		if (webView != null) {
			final Message message = messageHandler.obtainMessage(0);
			message.obj = url;
			messageHandler.sendMessage(message);
			return true;
		}

		return false;
	}

	public int getVisibility() {
		if (webView != null) {
			return webView.getVisibility();
		}

		return -1;
	}

	/**
	 * Created during field initialisation, before the constructor body runs, with the no-argument
	 * Handler constructor, so its messages run on the thread that built the overlay.
	 */
	Handler messageHandler = new OverlayHandler(this);
}
