/*
 * Hides the download button with GONE, so it also gives up its space in the layout.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class HideDownloadButtonAction implements Runnable {
    final VideoPlayback playback;
    
    HideDownloadButtonAction(VideoPlayback vp){
        playback = vp;
    }

    @Override
    public void run() {
        playback.mDLBtn.setVisibility(View.GONE);
    }
}
