package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class DisableWebAccessAction implements Runnable {
    final VideoPlayback playback;
    
    DisableWebAccessAction(VideoPlayback vp){
        playback = vp;
    }

    @Override
    public void run() {
        // Hides mWebBtn; the enable action shows it.
        playback.mWebBtn.setVisibility(View.GONE);
        playback.mWebAccessBtn.setEnabled(false);					//Web Accessボタン無効化
        // The first child, the label, is disabled as well, so the button must have at least one
        // child.
        playback.mWebAccessBtn.getChildAt(0).setEnabled(false);	//テキストView無効化
    }
}
