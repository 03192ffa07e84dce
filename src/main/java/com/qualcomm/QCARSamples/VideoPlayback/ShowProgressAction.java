/*
 * Shows the progress bar layout and pauses the fixed-zoom video; mFixedZoomView must be non-null
 * when this runs.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class ShowProgressAction implements Runnable {
    final VideoPlayback playback;

    ShowProgressAction(VideoPlayback vp){
        playback = vp;
    }
    
    public void run() {
        playback.mProBarLayout.setVisibility(View.VISIBLE);
        playback.mFixedZoomView.pauseVideo();
    }
}
