/*
 * Runnable that makes mWebBtn visible and enables both mWebAccessBtn and the first child view
 * inside it, undoing each change DisableWebAccessAction.run makes.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.View;

class EnableWebAccessAction implements Runnable {
    final VideoPlayback playback;
    
    EnableWebAccessAction(VideoPlayback vp){
        playback = vp;
    }

    @Override
    public void run() {
        playback.mWebBtn.setVisibility(View.VISIBLE);
        playback.mWebAccessBtn.setEnabled(true);					//Web Accessボタン有効化
        playback.mWebAccessBtn.getChildAt(0).setEnabled(true);	//テキストView有効化
    }
}
