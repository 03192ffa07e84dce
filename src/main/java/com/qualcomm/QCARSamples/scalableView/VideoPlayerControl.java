/*
 * Adapter that lets a MediaController drive the video view's current MediaPlayer. Each query
 * returns 0 or false while no player exists, and each command then does nothing. pause, seekTo and
 * start catch exceptions thrown by a player in the wrong state and only log them.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.widget.MediaController;

import com.qualcomm.QCARSamples.util2.Logger;

class VideoPlayerControl implements MediaController.MediaPlayerControl
{
	final ZoomVideoView videoView;
	
	VideoPlayerControl(ZoomVideoView view)
	{
		this.videoView = view;
	}
	
	@Override
	public boolean canPause()
	{
		return true;
	}

	@Override
	public boolean canSeekBackward()
	{
		return true;
	}

	@Override
	public boolean canSeekForward()
	{
		return true;
	}

	@Override
	public int getAudioSessionId()
	{
		// Zero is also the value returned when no player exists.
		int sessionId = 0;
		
		// Reads videoView.mediaPlayer on every call, so the control follows players that are
		// released and recreated.
		if (videoView.mediaPlayer != null)
		{
			sessionId = videoView.mediaPlayer.getAudioSessionId();
		}
		
		return sessionId;
	}

	@Override
	public int getBufferPercentage()
	{
		// Always reports a full buffer; buffering progress is not tracked.
		return 100;
	}

	@Override
	public int getCurrentPosition()
	{
		int position = 0;
		
		if (videoView.mediaPlayer != null)
		{
			position = videoView.mediaPlayer.getCurrentPosition();
		}
		
		return position;
	}

	@Override
	public int getDuration()
	{
		int duration = 0;
		
		if (videoView.mediaPlayer != null)
		{
			duration = videoView.mediaPlayer.getDuration();
		}
		
		return duration;
	}

	@Override
	public boolean isPlaying()
	{
		boolean result = false;
		if (videoView.mediaPlayer != null)
		{
			result = videoView.mediaPlayer.isPlaying();
		}
		
		return result;
	}

	@Override
	public void pause()
	{
		if (videoView.mediaPlayer != null)
		{
			try
			{
				videoView.mediaPlayer.pause();
			}
			catch (Exception e)
			{
				Logger.logError("Could not pause playback");
			}
		}
	}

	@Override
	public void seekTo(int pos)
	{
		if (videoView.mediaPlayer != null)
		{
			try
			{
				videoView.mediaPlayer.seekTo(pos);
			}
			catch (Exception e)
			{
				Logger.logError("Could not seek to position");
			}
		}
	}

	@Override
	public void start()
	{
		if (videoView.mediaPlayer != null)
		{
			try
			{
				videoView.mediaPlayer.start();
			}
			catch (Exception e)
			{
				Logger.logError("Could not start playback");
			}
		}
	}
	
}
