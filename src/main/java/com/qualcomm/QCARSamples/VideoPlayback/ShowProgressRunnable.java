/*
 * Runnable that makes the progress bar layout visible and tells the fixed zoom view to show its
 * video.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

/* (non-Javadoc)
 * プログレス表示処理
 */
class ShowProgressRunnable implements Runnable {
    final VideoPlayback playback;

	ShowProgressRunnable(final VideoPlayback video) {
		playback = video;
	}

	@Override
	public void run() {
		playback.mProBarLayout.setVisibility(View.VISIBLE);
		playback.mFixedZoomView.showVideo();
	}
}
