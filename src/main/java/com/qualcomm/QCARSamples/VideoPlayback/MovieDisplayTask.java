/*
 * A Runnable for the UI thread that shows the progress bar and expands the zoom view's video;
 * unlike the fallback task it does not check mFixedZoomView for null.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

/**
 * Video in the zoom view: shows the progress bar and gives the zoom view's video its place.
 */
class MovieDisplayTask implements Runnable {
    final VideoPlayback playback;

    MovieDisplayTask(VideoPlayback vp){
        playback = vp;
    }

    @Override
    public void run() {
        playback.mProBarLayout.setVisibility(View.VISIBLE);
        playback.mFixedZoomView.expandVideo();
    }
}
