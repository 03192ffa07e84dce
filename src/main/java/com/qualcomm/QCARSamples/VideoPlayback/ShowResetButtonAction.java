/*
 * Makes the reset button visible again after HideResetButtonAction left it invisible but still
 * holding its layout space.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class ShowResetButtonAction implements Runnable {
    final VideoPlayback playback;

    ShowResetButtonAction(VideoPlayback vp){
        playback = vp;
    }
    
    public void run() {
        playback.mResetBtn.setVisibility(View.VISIBLE);	//visible
    }
}
