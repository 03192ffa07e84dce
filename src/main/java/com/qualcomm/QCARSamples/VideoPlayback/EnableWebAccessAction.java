package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class EnableWebAccessAction implements Runnable {
    final VideoPlayback playback;
    
    EnableWebAccessAction(VideoPlayback vp){
        playback = vp;
    }

    @Override
    public void run() {
        // mWebBtn stays hidden here as well; only the web access button is switched on or off.
        playback.mWebBtn.setVisibility(View.GONE);
        playback.mWebAccessBtn.setEnabled(true);					//Web Accessボタン有効化
        playback.mWebAccessBtn.getChildAt(0).setEnabled(true);	//テキストView有効化
    }
}
