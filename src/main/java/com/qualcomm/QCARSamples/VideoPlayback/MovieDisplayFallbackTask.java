/*
 * A Runnable that touches views, so it must run on the UI thread; it hides the reset button and,
 * when a zoom view exists, collapses its video area.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

/**
 * Video on the marker (zoom view off): hides the reset button and leaves the zoom view's video no
 * space.
 */
class MovieDisplayFallbackTask implements Runnable {
    final VideoPlayback playback;

    MovieDisplayFallbackTask(VideoPlayback vp){
        playback = vp;
    }

    @Override
    public void run() {
        playback.mResetBtn.setVisibility(View.INVISIBLE);
        if (playback.mFixedZoomView != null)
            playback.mFixedZoomView.collapseVideo();
    }
}
