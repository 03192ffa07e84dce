/*
 * Wraps one MediaPlayer and tracks its state in mCurrentState; the public steps are synchronized
 * because the UI thread, the GL thread and the player's callbacks all call in. load creates a
 * player and binds it to the texture's Surface, setupSurfaceTexture supplies that texture from the
 * renderer, and updateVideoData copies frames into it while playing. A play asked for before
 * preparation is stored and carried out by onPrepared, and callbacks from a replaced player are
 * ignored by comparing it with mMediaPlayer.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.qualcomm.QCARSamples.util2.Logger;

/**
 * One movie played through an Android MediaPlayer, on the marker's video texture, or full screen
 * in FullscreenPlayback.
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private MediaPlayer mMediaPlayer = null;
	private SurfaceTexture mSurfaceTexture = null;
	private Activity mParentActivity = null;
	private String mMovieName = null;
	private MediaState mCurrentState = MediaState.NOT_READY;
	private MediaUpdateMode mUpdateMode = MediaUpdateMode.UNKNOWN;
	// A play asked for before the movie was prepared, and its seek position (-1: none)
	private boolean mPlayWhenPrepared = false;
	private int mSeekWhenPrepared = -1;

	public synchronized void init()
	{
		// Resets the state only; unlike unload, any loaded player is kept.
		mCurrentState = MediaState.NOT_READY;
		mUpdateMode = MediaUpdateMode.UNKNOWN;
	}

	public synchronized void deinit()
	{
		// The player is released before the SurfaceTexture it draws into.
		unload();
		if (mSurfaceTexture != null)
		{
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}

	public void setActivity(Activity activity)
	{
		mParentActivity = activity;
	}

	/**
	 * Loads movieName (a file path or a URL) for the texture. A local file is prepared at once, a
	 * stream in the background; with playImmediately it starts once prepared.
	 */
	synchronized boolean load(String movieName, boolean playImmediately, int seekPosition, boolean isLocal)
	{
		// A null name leaves the current movie loaded and returns false.
		if (movieName == null)
			return false;
		// Any earlier player is released first, so only one player exists at a time.
		unload();
		mMovieName = movieName;
		mPlayWhenPrepared = playImmediately;
		mSeekWhenPrepared = seekPosition;
		mUpdateMode = MediaUpdateMode.ON_TEXTURE;
		try
		{
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setDataSource(movieName);
			// If the renderer has not made the texture yet, this does nothing, and
			// setupSurfaceTexture attaches the surface later.
			attachSurface();
			if (isLocal)
			{
				// Blocks the calling thread until the file is ready to play.
				mMediaPlayer.prepare();
			}
			else
			{
				mMediaPlayer.prepareAsync();
			}
		}
		catch (Exception e)
		{
			Logger.logError("Error while loading the movie " + movieName + ": " + e);
			// After a failure, play refuses until another load succeeds.
			mCurrentState = MediaState.ERROR;
			return false;
		}
		return true;
	}

	/** Called on the GL thread with the native renderer's video texture. */
	synchronized void setupSurfaceTexture(int textureId)
	{
		// A texture from an earlier GL context is released before the new one takes its place.
		if (mSurfaceTexture != null)
			mSurfaceTexture.release();
		mSurfaceTexture = new SurfaceTexture(textureId);
		attachSurface();
	}

	/** Called on the GL thread before each frame: takes the newest movie frame into the texture. */
	synchronized void updateVideoData()
	{
		if (mSurfaceTexture != null && mUpdateMode == MediaUpdateMode.ON_TEXTURE
				&& mCurrentState == MediaState.PLAYING)
		{
			// updateTexImage must run on the thread that owns the GL context, which is why the
			// renderer calls this from onDrawFrame.
			mSurfaceTexture.updateTexImage();
		}
	}

	private void attachSurface()
	{
		if (mMediaPlayer != null && mSurfaceTexture != null)
		{
			Surface surface = new Surface(mSurfaceTexture);
			mMediaPlayer.setSurface(surface);
			surface.release();
		}
	}

	public synchronized boolean isPlayableOnTexture()
	{
		return mMediaPlayer != null && mUpdateMode == MediaUpdateMode.ON_TEXTURE;
	}

	public synchronized boolean canPlayFullscreen()
	{
		return mMediaPlayer != null && mMovieName != null;
	}

	public synchronized MediaState getStatus()
	{
		return mCurrentState;
	}

	public synchronized void setUpdateMode(MediaUpdateMode mode)
	{
		mUpdateMode = mode;
	}

	/** The position in ms, or -1 while no prepared movie is loaded. */
	public synchronized int getCurrentPosition()
	{
		if (mMediaPlayer == null || mCurrentState == MediaState.NOT_READY || mCurrentState == MediaState.ERROR)
			return -1;
		return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Full screen hands the movie to FullscreenPlayback (request code VIDEOVIEW) at seekPosition,
	 * or at the current position for -1. On the texture it starts at seekPosition (-1: where it
	 * is), or once prepared.
	 */
	public synchronized boolean play(boolean fullScreen, int seekPosition)
	{
		if (fullScreen)
		{
			if (mParentActivity == null || mMovieName == null)
				return false;
			// For example, play(true, -1) at 12000 ms passes 12000; with no prepared movie
			// getCurrentPosition gives -1, which Math.max turns into 0.
			int position = (seekPosition == -1) ? getCurrentPosition() : seekPosition;
			// The texture movie is paused before the full-screen activity starts.
			pause();
			Intent intent = new Intent(mParentActivity, FullscreenPlayback.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("movieName", mMovieName);
			intent.putExtra("currentSeekPosition", Math.max(position, 0));
			mParentActivity.startActivityForResult(intent, VideoPlayback.VIDEOVIEW);
			return true;
		}
		if (mMediaPlayer == null || mCurrentState == MediaState.ERROR)
			return false;
		// Not yet prepared: the request is stored for onPrepared to carry out, so the call still
		// reports true.
		if (mCurrentState == MediaState.NOT_READY)
		{
			mPlayWhenPrepared = true;
			mSeekWhenPrepared = seekPosition;
			return true;
		}
		if (seekPosition >= 0)
			mMediaPlayer.seekTo(seekPosition);
		mMediaPlayer.start();
		mCurrentState = MediaState.PLAYING;
		return true;
	}

	public synchronized void pause()
	{
		// Clearing the stored request also cancels a play that is waiting for preparation.
		mPlayWhenPrepared = false;
		if (mMediaPlayer != null && mCurrentState == MediaState.PLAYING)
		{
			mMediaPlayer.pause();
			mCurrentState = MediaState.PAUSED;
		}
	}

	/** Stops at the start of the movie, which stays loaded. */
	public synchronized void stop()
	{
		pause();
		// Only a prepared player can seek, so NOT_READY and ERROR are left as they are.
		if (mMediaPlayer != null && mCurrentState != MediaState.NOT_READY && mCurrentState != MediaState.ERROR)
		{
			mMediaPlayer.seekTo(0);
			mCurrentState = MediaState.STOPPED;
		}
	}

	public synchronized void unload()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPlayWhenPrepared = false;
		mCurrentState = MediaState.NOT_READY;
		mUpdateMode = MediaUpdateMode.UNKNOWN;
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp)
	{
		// Ignores a late callback from a released player and a second prepare notice for the same
		// player.
		if (mp != mMediaPlayer || mCurrentState != MediaState.NOT_READY)
			return;
		mCurrentState = MediaState.READY;
		if (mPlayWhenPrepared)
		{
			mPlayWhenPrepared = false;
			// The stored position goes with the play, so -1 leaves a freshly prepared movie at its
			// start.
			play(false, mSeekWhenPrepared);
		}
		else if (mSeekWhenPrepared > 0)
		{
			// Without a play, a positive position is only sought, so the movie waits there; 0 and
			// -1 need no seek.
			mMediaPlayer.seekTo(mSeekWhenPrepared);
		}
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp)
	{
		// An ERROR state is never overwritten by a later completion.
		if (mp == mMediaPlayer && mCurrentState != MediaState.ERROR)
			mCurrentState = MediaState.REACHED_END;
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra)
	{
		if (mp == mMediaPlayer)
		{
			Logger.logError("VideoPlayerHelper: media error " + what + "/" + extra);
			mCurrentState = MediaState.ERROR;
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		return true;
	}
}
