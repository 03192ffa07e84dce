/*
 * Sets the reset button INVISIBLE rather than GONE, so it disappears but still occupies its layout
 * space.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class HideResetButtonAction implements Runnable {
    final VideoPlayback playback;

    HideResetButtonAction(VideoPlayback vp){
        playback = vp;
    }
    
    public void run() {
        playback.mResetBtn.setVisibility(View.INVISIBLE);	//invisible
    }
}
