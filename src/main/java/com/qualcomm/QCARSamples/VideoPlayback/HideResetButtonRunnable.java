/*
 * Runnable that hides the playback's reset button with INVISIBLE, so the button keeps its layout
 * space.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

/* (non-Javadoc)
 * WebContentsリセットボタン非表示処理
 */
class HideResetButtonRunnable implements Runnable {
    final VideoPlayback playback;

	HideResetButtonRunnable(final VideoPlayback video) {
		playback = video;
	}

	@Override
	public void run() {
		playback.mResetBtn.setVisibility(View.INVISIBLE);
	};
}
