/*
 * Collects requests from the UI side under the object's monitor and applies them on the GL thread.
 * onSurfaceCreated sets up the native renderer and the video textures and runs pending loads;
 * onDrawFrame applies pending texture work, pulls each movie frame, passes the content status and
 * renders. The request flags are set and cleared only inside synchronized methods, so a request
 * made between frames is acted on once. Nothing is drawn until mIsActive is set.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.opengl.GLSurfaceView;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the AR view. The native renderer draws the camera image and the content; this class
 * keeps what the screen and the tasks ask for and hands it over on the GL thread.
 */
public class VideoPlaybackRenderer implements GLSurfaceView.Renderer
{
	public boolean mIsActive = false;

	private final VideoPlayback mActivity;
	/**
	 * One helper slot per target; a null slot is skipped everywhere.
	 */
	private final VideoPlayerHelper[] mVideoPlayerHelper = new VideoPlayerHelper[VideoPlayback.NUM_TARGETS];

	// Movie loads asked for, done when the GL surface exists or by requestPlayVideo; the names are
	// the activity's, which asks for them again on resume
	private final String[] mMovieName;
	private final int[] mSeekPosition = new int[VideoPlayback.NUM_TARGETS];
	private final boolean[] mShouldPlayImmediately = new boolean[VideoPlayback.NUM_TARGETS];
	/**
	 * Set by requestLoad and cleared when the load runs, so each request loads at most once.
	 */
	private final boolean[] mLoadRequested = new boolean[VideoPlayback.NUM_TARGETS];

	private int mContentsType = -1;
	private int mContentsStatus = ContentState.NOT_READY.getValue();
	private boolean mUpdateTexture = false;
	private boolean mInitVideoRendering = false;

	public native void initRendering();
	public native void updateRendering(int width, int height);
	public native void renderFrame();
	private native void setStatus(int contentsType, int contentsStatus);
	private native int getVideoTextureID(int target);

	public VideoPlaybackRenderer(VideoPlayback activity)
	{
		mActivity = activity;
		// The array itself is shared with the activity, so names written by requestLoad are seen
		// by the activity and the other way round.
		mMovieName = activity.mMovieName;
	}

	public void setVideoPlayerHelper(int target, VideoPlayerHelper helper)
	{
		mVideoPlayerHelper[target] = helper;
	}

	public synchronized void requestLoad(int target, String movieName, int seekPosition, boolean playImmediately)
	{
		mMovieName[target] = movieName;
		mSeekPosition[target] = seekPosition;
		mShouldPlayImmediately[target] = playImmediately;
		mLoadRequested[target] = true;
	}

	/**
	 * Loads the movie asked for on the first target now and plays it once prepared; isDL tells a
	 * downloaded file from a stream.
	 */
	public synchronized void requestPlayVideo(boolean isDL)
	{
		// Only target 0 is served here, and its stored playImmediately flag is ignored.
		if (mLoadRequested[0] && mVideoPlayerHelper[0] != null)
		{
			mLoadRequested[0] = false;
			mVideoPlayerHelper[0].load(mMovieName[0], true, mSeekPosition[0], isDL);
		}
	}

	public synchronized void setContentsStatus(int contentsType, int contentsStatus)
	{
		mContentsType = contentsType;
		mContentsStatus = contentsStatus;
	}

	/** The activity's textures changed; the native renderer reads them again at the next frame. */
	public synchronized void setUpdateTexture()
	{
		mUpdateTexture = true;
	}

	/** The video texture is set up afresh at the next frame, before a new movie is loaded. */
	public synchronized void initVideoRendering()
	{
		mInitVideoRendering = true;
	}

	private void setupVideoTextures()
	{
		for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++)
		{
			if (mVideoPlayerHelper[i] != null)
				mVideoPlayerHelper[i].setupSurfaceTexture(getVideoTextureID(i));
		}
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		initRendering();
		// A new GL context makes earlier textures invalid, so the video surfaces are rebuilt each
		// time the surface is created.
		setupVideoTextures();
		for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++)
		{
			if (mLoadRequested[i] && mVideoPlayerHelper[i] != null)
			{
				mLoadRequested[i] = false;
				// isLocal is true only when the name is an existing file, so a path is prepared at
				// once and anything else, such as a URL, in the background.
				mVideoPlayerHelper[i].load(mMovieName[i], mShouldPlayImmediately[i], mSeekPosition[i],
						mMovieName[i] != null && new File(mMovieName[i]).exists());
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		updateRendering(width, height);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl)
	{
		// Before activation nothing is cleared or drawn, and pending requests wait.
		if (!mIsActive)
			return;
		if (mInitVideoRendering)
		{
			mInitVideoRendering = false;
			setupVideoTextures();
		}
		if (mUpdateTexture)
		{
			mUpdateTexture = false;
			// The activity reloads its textures on this thread, where GL calls are valid.
			mActivity.update3DTexture();
		}
		for (int i = 0; i < VideoPlayback.NUM_TARGETS; i++)
		{
			// Frames are pulled before renderFrame so the native side draws the newest movie
			// frame.
			if (mVideoPlayerHelper[i] != null)
				mVideoPlayerHelper[i].updateVideoData();
		}
		// The status is sent on every frame, so a change through setContentsStatus shows at the
		// next frame.
		setStatus(mContentsType, mContentsStatus);
		renderFrame();
	}
}
