/*
 * Error listener that returns false for every error, so MediaPlayer treats the error as unhandled
 * and goes on to call the completion listener.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener
{
	final ZoomVideoView videoView;
	
	VideoErrorListener(ZoomVideoView view)
	{
		this.videoView = view;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

};
