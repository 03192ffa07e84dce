package com.qualcomm.QCARSamples.VideoPlayback;

class StopContentsPlayback implements Runnable {
	final VideoPlayback playback;
	
	StopContentsPlayback(VideoPlayback vp){
		playback = vp;
	}
	
    @Override
    public void run() {
        // Does nothing unless content is currently playing.
        if (true == playback.mIsContentsPlay) {
        	// While connected and not finished, playback is only paused; otherwise it is stopped
        	// and the layout reset.
        	if((true == playback.mIsHttpConnected) && (!playback.mFixedZoomView.isPlaybackFinished())) {
                playback.mFixedZoomView.pausePlayback();
                playback.mIsPauseed = false;
        	}else{
        		playback.mFixedZoomView.stopPlayback();
                playback.mFixedZoomView.resetLayout();
        	}
        	
            // Clears the tracker name and flags whichever branch ran.
            playback.mActiveTrackerName = "";
            playback.mIsContentsPlay = false;
            playback.mIsReadFlg  = false;
        }
    }
}
