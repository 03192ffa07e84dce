/*
 * VideoView subclass that plays a file path or URL through a MediaPlayer it creates itself, sized
 * against the activity's center line. setVideoSource stores the path and controller and posts
 * MSG_CREATE_PLAYER. VideoMessageHandler then calls createMediaPlayer, which prepares the player
 * asynchronously, and VideoPreparedListener starts playback. The player, controller, lock and
 * saved position are package fields shared with those listener and control classes; reset releases
 * them so the same path can be loaded again.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.locks.ReentrantLock;

public class ZoomVideoView extends VideoView implements MediaPlayer.OnVideoSizeChangedListener
{
	static final int MSG_CREATE_PLAYER = 1;
	
	VideoPlayback videoPlayback;
	
	MediaController mediaController;
	
	/**
	 * Created by VideoMessageHandler just before each player; it is null until then, and
	 * startPlayback locks it.
	 */
	ReentrantLock playLock = null;
	
	Handler messageHandler = new VideoMessageHandler(this);

	/**
	 * Path or URL of the current source; reset sets it to null, which lets setVideoSource accept
	 * the same path again.
	 */
	String videoPath = null;
	
	MediaPlayer mediaPlayer;
	
	/**
	 * Milliseconds saved by releasePlayer; VideoCompletionListener seeks here on auto-repeat and
	 * then sets it to zero.
	 */
	int savedPosition = 0;

	private SurfaceHolder surfaceHolder;

	MediaController.MediaPlayerControl playerControl = new VideoPlayerControl(this);
	
	public ZoomVideoView(Context context)
	{
		super(context);
	}

	public ZoomVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Hides and discards the controller, then saves the position, stops and releases the player; a
	 * failed stop is logged and release still runs.
	 */
	private void releasePlayer() 
	{
		if (mediaController != null)
		{
			mediaController.hide();
			mediaController.removeAllViews();
			mediaController = null;
		}

		if (mediaPlayer != null)
		{
			// Save the time to continue after.
			savedPosition = mediaPlayer.getCurrentPosition();
			
			try
			{
				mediaPlayer.stop();
			}
			catch (Exception e)
			{
				Logger.logError("Could not stop playback");
			}
			
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * An existing local file is opened and passed as a descriptor; any other path, such as a URL,
	 * goes to setDataSource as a string. Any exception is logged, and the player is left in
	 * whatever state it reached.
	 */
	final void createMediaPlayer()
	{
		FileInputStream fis;
		try
		{
			mediaPlayer = new MediaPlayer();

		    File sourceFile = new File(videoPath);
		    if (sourceFile.exists())
		    {
		        fis = new FileInputStream(videoPath);
		        if(fis != null)
		        {
		        	try
		        	{
		        		mediaPlayer.setDataSource(fis.getFD());
		        	}
		        	finally
		        	{
		        		// The descriptor may be closed once setDataSource has returned or thrown.
		        		fis.close();
		        	}
		        }
		    }
		    else
		    {
		    	mediaPlayer.setDataSource(videoPath);
		    }
			
			// Uses the holder stored by setVideoSource, so that call must come first.
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();
			
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
			mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
			mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
		}
		catch (Exception e)
		{
			Logger.logError("Error while creating the MediaPlayer: " + e.toString());
		}
	}
	
	/**
	 * If a player exists and the flag is false, this returns the display width and also writes it
	 * as the layout width. Otherwise it returns the current width.
	 */
	public int computeWidth(boolean landscape)
	{
		int toSet = getWidth();
		if ((mediaPlayer != null) && !landscape)
		{
			toSet = videoPlayback.getWindowManager().getDefaultDisplay().getWidth();
			this.getLayoutParams().width = toSet;
		}
		return toSet;
	}
	
	/**
	 * Starts the player under playLock and ignores any start failure; the unlock follows the
	 * catch, so it is reached on error too.
	 */
	public void startPlayback()
	{
		// Lock possible conflicting access
		playLock.lock();
		try
		{
			mediaPlayer.start();
		}
		catch (Exception e)
		{
			// Playback could not be started
		}
		playLock.unlock();
	}
	
	public void setVideoSource(VideoPlayback activity, String path)
	{
		// Only a path that differs from the current one rebuilds the controller and queues player
		// creation; repeating the current non-empty path does nothing. After reset nulls
		// videoPath, the same path passes this test again.
		if (((videoPath == null) || 
				(!videoPath.equals(path))) || 
					"".equals(videoPath))
		{
			videoPlayback = activity;
			videoPath = path;
			surfaceHolder = this.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        mediaController = new MediaController(activity);
	        
	        Message message = messageHandler.obtainMessage(MSG_CREATE_PLAYER);
			messageHandler.sendMessage(message);
		}
	}
	
	/**
	 * Example: a display 1080 pixels wide and a 1280 by 720 video give a ratio of 0.5625 and a
	 * height of 607, which is also written into the layout params.
	 */
	public int computeHeight(boolean landscape)
	{
		int toSet = getHeight();
		if ((mediaPlayer != null) && !landscape)
		{
			int width = videoPlayback.getWindowManager().getDefaultDisplay().getWidth();
			int videoHeight = mediaPlayer.getVideoHeight();
		    float videoWidth = mediaPlayer.getVideoWidth();
			float ratio = videoHeight / videoWidth;
			toSet = (int)(ratio * width);
			this.getLayoutParams().height = toSet;
		}

		return toSet;
	}
	
	/**
	 * Hides the controller and pauses the player only while it is playing, so a call when paused
	 * or before preparation leaves the player alone.
	 */
	public void pausePlayback()
	{
		if (mediaController != null)
		{
			mediaController.hide();
			mediaController.removeAllViews();
		}
		
		if (mediaPlayer != null && isPlaying())
		{
			mediaPlayer.pause();
		}
	}
	
	/**
	 * savedPosition is zeroed after releasePlayer has written it, so a later source starts from
	 * the beginning.
	 */
	public void reset()
	{
		pausePlayback();
		releasePlayer();
		destroyDrawingCache();
		savedPosition = 0;
		surfaceHolder = null;
		videoPath = null;
		if (isPlaying())
		{
			pause();
		}
	}
	
	/**
	 * Reports the state of this view's own player; false when none exists.
	 */
	@Override
	public boolean isPlaying()
	{
		boolean result = false;
		 if (mediaPlayer != null)
		 {
			result = mediaPlayer.isPlaying();
		 }
		 return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
		
		// A first finger down toggles the controller, which is laid out full width at the bottom;
		// other actions, and all touches while there is no controller, go to VideoView.
		if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) && (mediaController != null))
		{
			if (mediaController.isShowing())
			{
				mediaController.hide();
			}
			else
			{
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				mediaController.setLayoutParams(layout);
				mediaController.show();
			}
			
			result = true;
		}
		else
		{
			result = super.onTouchEvent(event);
		}
		
		return result;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int videoWidth,
			int videoHeight)
	{
	    // Only in portrait: the view takes the display width, its height follows the video's
	    // aspect ratio, and it is centered on the activity's center line. Example: width 1080, a
	    // 1920 by 1080 video and a center of 500 give a height of 607, a top margin of 197 and a
	    // bottom margin of -197.
	    if (videoPlayback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	int width = videoPlayback.getWindowManager().getDefaultDisplay().getWidth();
		    float ratio = (float) mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth();
		    
		    int height = (int) (ratio * width);
		    RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(width, height);
		    newLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    
		    
		    // Set the margin into the area
		    newLayoutParams.setMargins(0, 
		    		videoPlayback.getCenterLine(false)-(height/2), 
		    		0, (height/2)-videoPlayback.getCenterLine(false));
		    
		    this.setLayoutParams(newLayoutParams);
	    }
	}

}
