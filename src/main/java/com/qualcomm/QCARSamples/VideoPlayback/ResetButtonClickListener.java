/*
 * Click listener that hands every tap on its view to VideoPlayback.handleTapedResetBtn, ignoring
 * which view was clicked.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class ResetButtonClickListener implements View.OnClickListener {
    final VideoPlayback playback;
    ResetButtonClickListener(VideoPlayback vp){
        playback = vp;
    }
    public void onClick(View view) {
        playback.handleTapedResetBtn();
    }
}
