/*
 * Runs once the asynchronously prepared player is ready. It tells the activity to show its view,
 * attaches the media controller to this video view, enables it and starts playback. Nothing
 * happens if the player or the controller was released before preparation finished.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.media.MediaPlayer;
import android.util.Log;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	final ZoomVideoView videoView;
	
	VideoPreparedListener(ZoomVideoView view)
	{
		this.videoView = view;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		
		if ((videoView.mediaPlayer != null) && (videoView.mediaController != null))
		{
        	videoView.videoPlayback.setVisibleView();
			videoView.mediaController.setMediaPlayer(videoView.playerControl);
			videoView.mediaController.setAnchorView(videoView);
			this.videoView.setMediaController(videoView.mediaController);
			
			// Enable the media controller
			videoView.mediaController.setEnabled(true);
			videoView.mediaPlayer.start();
			
			Log.d("", "media\u3059\u305f\u30fc\u3068");
		}
	}
};
