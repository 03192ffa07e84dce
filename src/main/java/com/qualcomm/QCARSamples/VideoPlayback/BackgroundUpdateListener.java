/*
 * Starts one BackgroundUpdateTask for VideoPlayback when a content update reports success, and
 * marks the update finished first.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import com.qualcomm.QCARSamples.analytics.ContentUpdateListener;

class BackgroundUpdateListener implements ContentUpdateListener {

	/**
	 * コンストラクタ
	 * @param videoPlayback
	 */
	BackgroundUpdateListener(VideoPlayback videoPlayback) {
		playback = videoPlayback;
	}
	
	@Override
	public void onContentUpdated(boolean result) {
		// isBackgroundupdate stays true once set, so later successful callbacks start no further
		// task, and a failed update does nothing.
		if(!playback.isBackgroundupdate && result) {
	    	playback.setUpDatefinished(true);
			playback.isBackgroundupdate = true;
    		playback.mBackgroundupdateTask = new BackgroundUpdateTask(playback);
    		playback.mBackgroundupdateTask.execute();
		} 
	}

	final VideoPlayback playback;
}
