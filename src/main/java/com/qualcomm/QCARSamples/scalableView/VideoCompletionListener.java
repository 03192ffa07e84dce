/*
 * When playback ends and the app's auto-repeat setting is on, restarts the video from
 * savedPosition and then resets that position to zero; otherwise playback simply stops.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.media.MediaPlayer;

import com.qualcomm.QCARSamples.settings.AppSettings;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
	final ZoomVideoView videoView;
	
	VideoCompletionListener(ZoomVideoView view)
	{
		this.videoView = view;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (AppSettings.getInstance().getAutoRepeat())
		{
			videoView.mediaPlayer.seekTo(videoView.savedPosition);
			videoView.savedPosition = 0;
			videoView.mediaPlayer.start();
		}
	}
}
