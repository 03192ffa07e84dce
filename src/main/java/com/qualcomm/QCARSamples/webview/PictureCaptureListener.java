/*
 * Turns each new picture of the web view into a player texture. It captures only while the view is
 * visible, a URL has been loaded and the view has a non-zero size. The drawing cache is used when
 * it yields a bitmap; otherwise capturePicture is drawn into a new ARGB_8888 bitmap. The result is
 * scaled to half size, saved as a snapshot in legacy mode, handed to the player as a texture,
 * marked as a completed download, and then recycled.
 */
package com.qualcomm.QCARSamples.webview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

import com.qualcomm.QCARSamples.VideoPlayback.Texture;
import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.BitmapUtils;

import java.io.IOException;

class PictureCaptureListener implements WebView.PictureListener {
	final WebViewOverlay	overlay;

	PictureCaptureListener(final WebViewOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onNewPicture(final WebView view, final Picture picture) {

		if (overlay.webView.getVisibility() != View.INVISIBLE && overlay.webView.getVisibility() != View.GONE) {
			if (overlay.pageLoaded == true) {
				if (overlay.webView.getWidth() > 0 && overlay.webView.getHeight() > 0) {

					view.setDrawingCacheEnabled(true);
					Bitmap bmp = view.getDrawingCache();

					if (bmp == null) {

						view.setDrawingCacheEnabled(false);
						Picture capture = view.capturePicture();
						bmp = Bitmap.createBitmap(capture.getWidth(),
									  capture.getHeight(),
									  Bitmap.Config.ARGB_8888);
						capture.draw(new Canvas(bmp));
					} else {
						// Copied before the cache is turned off, because turning it off destroys
						// the cached bitmap.
						bmp = Bitmap.createBitmap(bmp);
						view.setDrawingCacheEnabled(false);
					}

					final Matrix matrix = new Matrix();
					final float ratio = 0.5f;
					// A ratio of 0.5 halves each side, so an 800x600 capture becomes 400x300.
					matrix.postScale(ratio, ratio);

					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

					if (bmp != null && !bmp.isRecycled()) {

						if (AppSettings.getInstance().isLegacyMode()) {
							try {
								BitmapUtils.saveSnapshot(bmp);
							} catch (final IOException e) {
								e.printStackTrace();
							}
						}

						overlay.player.setWebViewTexture(Texture.loadBitmapViewTextures(bmp));
						overlay.player.completeDownloadChangeStatus();
						// Recycled right after the texture call, so the bitmap must not be used
						// after this point.
						bmp.recycle();
					} else {
						Logger.logErrorWithTag("ARWebView", "not get Webview capture : bitmap = null");
					}
				}
			}
		}
	}

}
