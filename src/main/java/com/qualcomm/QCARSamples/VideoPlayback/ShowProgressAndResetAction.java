/*
 * Shows the progress bar and pauses the fixed-zoom video, as ShowProgressAction does, and also
 * makes the reset button visible.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class ShowProgressAndResetAction implements Runnable {
    final VideoPlayback playback;

    ShowProgressAndResetAction(VideoPlayback vp){
        playback = vp;
    }
    
    public void run() {
        playback.mProBarLayout.setVisibility(View.VISIBLE);
        playback.mFixedZoomView.pauseVideo();
        playback.mResetBtn.setVisibility(View.VISIBLE);
    }
}
