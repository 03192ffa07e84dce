/*
 * Ends content playback, but only while mIsContentsPlay is true. If HTTP is connected and the
 * video is playing, the video is paused. Otherwise the zoom view is hidden and re-laid out for the
 * current orientation. In both cases the active tracker name is emptied and the play and read
 * flags are cleared.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.res.Configuration;

class StopContentsPlayback implements Runnable {
	final VideoPlayback playback;
	
	StopContentsPlayback(VideoPlayback vp){
		playback = vp;
	}
	
    @Override
    public void run() {
        if (true == playback.mIsContentsPlay) {
        	if((true == playback.mIsHttpConnected) && (playback.mFixedZoomView.isVideoPlaying())) {
                playback.mFixedZoomView.pauseVideo();
                playback.mIsPaused = false;
        	}else{
        		playback.mFixedZoomView.hide();
                playback.mFixedZoomView.updateLayout(playback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        	}
        	
            playback.mActiveTrackerName = "";
            playback.mIsContentsPlay = false;
            playback.mIsReadFlg  = false;
        }
    }
}
