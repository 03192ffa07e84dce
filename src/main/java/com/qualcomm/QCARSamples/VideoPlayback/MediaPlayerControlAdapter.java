/*
 * Answers the MediaController's queries and commands by reading mMediaPlayer afresh on each call,
 * so a player set or cleared later is picked up without rebinding. Pause, seek and start log and
 * swallow any exception the player throws.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.widget.MediaController;

import com.qualcomm.QCARSamples.util2.Logger;

/**
 * The interface FullscreenPlayback's MediaController calls into, over its mMediaPlayer (the same
 * adapter as scalableView.VideoPlayerControl). While the player is null, getters return 0 or false
 * and actions do nothing.
 */
class MediaPlayerControlAdapter implements MediaController.MediaPlayerControl
{
	final FullscreenPlayback playback;
	
	MediaPlayerControlAdapter(FullscreenPlayback activity)
	{
		this.playback = activity;
	}
	
	/**
	 * Pausing and seeking in both directions are always offered, whatever the movie.
	 */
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
		// 0 stands for no audio session while no player exists.
		return playback.mMediaPlayer != null ? playback.mMediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public int getBufferPercentage()
	{
		// Always reports a full buffer.
		return 100;
	}

	@Override
	public int getCurrentPosition()
	{
		return playback.mMediaPlayer != null ? playback.mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration()
	{
		return playback.mMediaPlayer != null ? playback.mMediaPlayer.getDuration() : 0;
	}

	@Override
	public boolean isPlaying()
	{
		// Short-circuits, so isPlaying is never called on a null player.
		return playback.mMediaPlayer != null && playback.mMediaPlayer.isPlaying();
	}

	@Override
	public void pause()
	{
		if (playback.mMediaPlayer != null)
		{
			try
			{
				playback.mMediaPlayer.pause();
			}
			catch (Exception e)
			{
				// Any exception, such as one from a player in a state that cannot pause, is logged
				// and the call returns normally so the controller carries on.
				Logger.logError("Could not pause playback");
			}
		}
	}

	@Override
	public void seekTo(int pos)
	{
		if (playback.mMediaPlayer != null)
		{
			try
			{
				playback.mMediaPlayer.seekTo(pos);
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
		if (playback.mMediaPlayer != null)
		{
			try
			{
				playback.mMediaPlayer.start();
			}
			catch (Exception e)
			{
				Logger.logError("Could not start playback");
			}
		}
	}
}
