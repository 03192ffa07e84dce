/*
 * Plays one video, either a file or a stream, full screen with a MediaController, and hands the
 * stopping point back to the activity that launched it. onCreate reads the movie name and start
 * position from the intent and binds the VideoView's surface holder. surfaceCreated then builds
 * the MediaPlayer, and its asynchronous preparation ends in onPrepared, which attaches the
 * controller, seeks and starts. prepareForTermination pauses the player and stores the position
 * and playing state as the activity result. onPause then tears down the player and view, so
 * onResume rebinds the holder and the next surfaceCreated resumes from the saved position. Two
 * reentrant locks guard the player and controller fields across these callbacks.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.settings.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.rakupuri.promoar.R;

/**
 * Acts as its own listener for player completion, errors, preparation and size changes, and for
 * surface lifecycle events. A player exists only between surfaceCreated and the teardown in
 * onPause or on an error.
 */
public class FullscreenPlayback extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback
{
    
    private VideoView mVideoView = null;
    MediaPlayer mMediaPlayer = null;
    private SurfaceHolder mHolder = null;
    MediaController mMediaController = null;
    /**
     * A local file path or another data source string, taken from the intent's "movieName" extra
     * and echoed back in the result.
     */
    private String mMovieName = "";
    /**
     * Playback position in milliseconds. It starts from the "currentSeekPosition" extra (0 if
     * absent), is overwritten with the player's position on termination, and is the point
     * onPrepared seeks to.
     */
    private int mSeekPosition = 0;
    private GestureDetector mGestureDetector = null;

    private GestureDetector.SimpleOnGestureListener mSimpleListener = null;

    ReentrantLock mMediaPlayerLock = null;
    ReentrantLock mMediaControllerLock = null;

    // Implement MediaPlayerControl interface and plug it into the MediaController
    private MediaController.MediaPlayerControl player_interface = new MediaPlayerControlAdapter(FullscreenPlayback.this);
    
    /**
     * Builds a new player and controller for the current surface. It is called from
     * surfaceCreated, so mHolder is already set when setDisplay runs. Both locks are held for the
     * whole build.
     */
    private void createMediaPlayer()
    {
        mMediaPlayerLock.lock();
        mMediaControllerLock.lock();
        try
        {
            mMediaPlayer = new MediaPlayer();
            mMediaController = new MediaController(this);

            // Load the video from the file system
            File file = new File(mMovieName);
            // An existing file is opened and passed by its descriptor. Any other name goes to
            // setDataSource directly, as a path or URI string.
            if (file.exists())
            {
                FileInputStream fi = new FileInputStream(mMovieName);
                if (fi != null)
                {
                    try
                    {
                        mMediaPlayer.setDataSource(fi.getFD());
                    }
                    finally
                    {
                        // The descriptor can be closed as soon as setDataSource has returned or thrown.
                        fi.close();
                    }
                }
            }
            else
                mMediaPlayer.setDataSource(mMovieName);
            
            mMediaPlayer.setDisplay(mHolder);
            // prepareAsync returns at once. Readiness arrives later through onPrepared, which
            // seeks and starts playback.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        catch (Exception e)
        {
            Logger.logError("Error while creating the MediaPlayer: " + e.toString());
            
            // Both locks are still held at this point. The helpers lock them again, which works
            // because a ReentrantLock lets its owning thread re-enter, and the unlocks below then
            // balance the outer acquisition.
            prepareForTermination();
            destroyMediaPlayer();
            finish();
        }

        mMediaControllerLock.unlock();
        mMediaPlayerLock.unlock();
    }
    
    
    /**
     * Releases the controller and the player and nulls both fields, so later callbacks that
     * null-check them do nothing. A failed stop is logged, and release still runs.
     */
    private void destroyMediaPlayer()
    {
        // Destroy the MediaController

        mMediaControllerLock.lock();
        if (mMediaController != null)
        {
            mMediaController.removeAllViews();
            mMediaController = null;            
        }
        mMediaControllerLock.unlock();

        // Destroy the MediaPlayer

        mMediaPlayerLock.lock();
        if (mMediaPlayer != null)
        {
            try
            {
                mMediaPlayer.stop();         
            }
            catch (Exception e)
            {
                Logger.logError("Could not stop playback");
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        mMediaPlayerLock.unlock();
    }

    
    /**
     * Drops the view references; prepareViewForMediaPlayer sets them again on resume.
     */
    private void destroyView()
    {
        mVideoView = null;
        mHolder = null;
    }
    
    
    /**
     * May run more than once, from back, pause, destroy and error paths. Once destroyMediaPlayer
     * has nulled the player, later calls skip the result block and leave the earlier result in
     * place.
     */
    private void prepareForTermination()
    {
        // Hide the controller to prevent it from referencing a dead MediaPlayer
        
        mMediaControllerLock.lock();
        if (mMediaController != null)
        {
            mMediaController.hide();
            mMediaController.removeAllViews();
        }
        mMediaControllerLock.unlock();
        
        // Store the playing status and the current seek position of the MediaPlayer

        mMediaPlayerLock.lock();
        if (mMediaPlayer != null)
        {
            // The position is read before pausing, so it records where the user was when leaving.
            mSeekPosition = mMediaPlayer.getCurrentPosition();
            boolean isPlaying = mMediaPlayer.isPlaying();
            
            try
            {
                if (isPlaying)
                    mMediaPlayer.pause();
            }
            catch (Exception e)
            {
                Logger.logError("Could not pause playback");        
            }
            
            // The extras use the same keys onCreate reads, "movieName" and "currentSeekPosition",
            // plus whether playback was running.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("movieName", mMovieName);
            returnIntent.putExtra("currentSeekPosition", mSeekPosition);
            returnIntent.putExtra("playing", isPlaying);

            setResult(Activity.RESULT_OK, returnIntent);
        }
        
        mMediaPlayerLock.unlock();
    }
    

    @Override
    public void onBackPressed()
    {
        // The result has to be set before super.onBackPressed finishes the activity, or it would
        // not be delivered.
        prepareForTermination();
        super.onBackPressed();
    }
    

    public void onCompletion(MediaPlayer mp)
    {
        // With auto-repeat on, playback restarts from position 0. Otherwise the player stays at
        // the end.
        if(AppSettings.getInstance().getAutoRepeat())
        {
            try
            {
                mSeekPosition = 0;
                mMediaPlayer.seekTo(mSeekPosition);
                mMediaPlayer.start();
            }
            catch (Exception e)
            {
                Logger.logError("Could not seek to a position");
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        String orientationPref = AppSettings.getInstance().getOrientation();
        String[] strings = getResources().getStringArray(R.array.values_list_array_orientation_movie);

        // The layout is recomputed only when the first preference entry, which follows the device,
        // is chosen. Fixed orientations keep their size.
        if(strings[0].equals(orientationPref))
        {
            // the orientation follows the device
            int videoWidth = mMediaPlayer.getVideoWidth();
            int videoHeight = mMediaPlayer.getVideoHeight();

            // Landscape fits the video to the display height and portrait fits it to the display
            // width; see videoSizeChangedLand and videoSizeChangedPort.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                videoSizeChangedLand(videoWidth, videoHeight);
            else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                videoSizeChangedPort (videoWidth, videoHeight);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Hide the title and make the application run in full screen
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Create the layout for this activity
        
        setContentView(R.layout.fullscreen_layout);
        
        // Initialize the lock mechanisms
        
        mMediaControllerLock = new ReentrantLock();
        mMediaPlayerLock = new ReentrantLock();
        
        // This method sets mVideoView and mHolder
        
        prepareViewForMediaPlayer();

        Intent intent = getIntent();
        
        // The default of 0 starts from the beginning when the launcher passes no position.
        mSeekPosition = intent.getIntExtra("currentSeekPosition", 0);
        mMovieName = intent.getStringExtra("movieName");
        
        // Set up a gesture detector
        
        mSimpleListener = new GestureDetector.SimpleOnGestureListener();
        mGestureDetector = new GestureDetector(getApplicationContext(), mSimpleListener);
        // The SimpleOnGestureListener's default methods consume nothing, so double taps are the
        // only gestures given a handler here.
        mGestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
        
        // Set the orientation of the Activity with respect to the user preferences
        
        String orientationPref = AppSettings.getInstance().getOrientation();
        String[] strings = getResources().getStringArray(R.array.values_list_array_orientation_movie);

        // Maps the orientation preference by its index in the values array: 0 follows the sensor,
        // 1 forces portrait and 2 forces landscape. Any other value leaves the requested
        // orientation unchanged.
        if(strings[0].equals(orientationPref))
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else if(strings[1].equals(orientationPref))
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if(strings[2].equals(orientationPref))
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    @Override
    protected void onDestroy()
    {
        // The result is recorded before super.onDestroy, then the player is released and both
        // locks are dropped. If onPause has already run, the player is null by this point.
        prepareForTermination();
        super.onDestroy();
        destroyMediaPlayer();
        mMediaPlayerLock = null;
        mMediaControllerLock = null;
    }

    
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        boolean status = false;
        
        // Errors from a player other than the current one return false, which lets MediaPlayer go
        // on to call its completion listener.
        if(mp == mMediaPlayer)
        {
            String message;
            
            switch (what)
            {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    message = "Media server died";
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    message = "The video is streamed and its container is not valid for progressive playback";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    message = "Unspecified media player error";
                    break;
                default:
                    message = "Unknown error " + what;
            }
            
            Logger.logError("Error while opening the file for fullscreen. Unloading the media player (" + message + ", " + extra + ")");
            
            prepareForTermination();
            destroyMediaPlayer();
            finish();
            
            // Returning true marks the error as handled, so the completion listener is not called
            // for it.
            status = true;
        }
        
        return status;
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        // Every pause does a full teardown. onResume rebinds the view, and the next surfaceCreated
        // builds a fresh player that resumes at mSeekPosition.
        prepareForTermination();
        destroyMediaPlayer();
        destroyView();
    }


    public void onPrepared(MediaPlayer mp)
    {
        // Dismiss the progress bar
       
        ProgressBar progressindicator = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar is hidden before the locks are taken, so it is hidden even when the
        // checks below skip playback.
        progressindicator.setVisibility(View.GONE);

        mMediaControllerLock.lock();
        mMediaPlayerLock.lock();
        
        // All three objects and an attached view are required. If a teardown has already nulled
        // them, the prepared callback does nothing beyond hiding the progress bar.
        if ((mMediaController != null) && (mVideoView != null) && (mMediaPlayer != null) &&
                (mVideoView.getParent() != null))
        {
            mMediaController.setMediaPlayer(player_interface);
            // The controller anchors to the VideoView's parent when that parent is a View, and
            // otherwise to the VideoView itself.
            View view = mVideoView.getParent() instanceof View ? (View) mVideoView.getParent() : mVideoView;
            mMediaController.setAnchorView(view);
            mVideoView.setMediaController(mMediaController);
            mMediaController.setEnabled(true);
            
            try
            {
                mMediaPlayer.seekTo(mSeekPosition);
                mMediaPlayer.start();
            }
            catch (Exception e)
            {
                Logger.logError("Could not start playback");
            }
        }
        
        mMediaPlayerLock.unlock();
        mMediaControllerLock.unlock();
    }
    

    @Override
    protected void onResume()
    {
        super.onResume();
        
        prepareViewForMediaPlayer();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mGestureDetector.onTouchEvent(event);
    }


    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        mMediaPlayerLock.lock();        
        
        // The width and height arguments are not used; the dimensions are read back from the
        // player.
        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();

        int frameWidth = getWindowManager().getDefaultDisplay().getWidth();

        // Check the current device orientation

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait keeps the full display width and scales the height by the video's aspect
            // ratio. For example, a 1280x720 video on a 1080-pixel-wide display gives
            // 720/1280*1080 = 607.5, truncated to 607 and centered. Landscape is not resized here.
            int frameHeight = (int) ((float) videoHeight / (float) videoWidth * frameWidth);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth, frameHeight);
            lp.gravity = Gravity.CENTER;
            
            View view = findViewById(R.id.surface_view);
            view.setLayoutParams(lp);
        }

        mMediaPlayerLock.unlock();
    }


    protected void prepareViewForMediaPlayer()
    {
        // Called from both onCreate and onResume. Registering the callback makes surfaceCreated
        // run createMediaPlayer once the surface exists.
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mHolder = mVideoView.getHolder();
        mHolder.addCallback(this);
    }

    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // When a controller exists, hiding and then showing it puts it back on screen after the
        // surface changes.
        if (mMediaController != null)
        {
            mMediaController.hide();
            mMediaController.show();
        }
    }


    public void surfaceCreated(SurfaceHolder holder)
    {
        createMediaPlayer();
    }


    /**
     * Nothing is released here; teardown happens in onPause.
     */
    public void surfaceDestroyed(SurfaceHolder holder) { }
    
    
    public void videoSizeChangedLand(int width, int height)
    {
        mMediaPlayerLock.lock();
        int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The width follows the video's aspect ratio at full display height. For example, 1280x720
        // at a height of 1080 gives 1280/720*1080 = 1920.
        int displayWidth = (int) ((float) width / (float) height * displayHeight);
        mVideoView.getLayoutParams().width = displayWidth;
        mVideoView.getLayoutParams().height = displayHeight;
        mMediaPlayerLock.unlock();
    }

    
    public void videoSizeChangedPort(int width, int height)
    {
        mMediaPlayerLock.lock();
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The height follows the aspect ratio at full display width. For example, 1280x720 at a
        // width of 1080 gives 607.
        int displayHeight = (int) ((float) height / (float) width * displayWidth);
        mVideoView.getLayoutParams().height = displayHeight;
        mVideoView.getLayoutParams().width = displayWidth;
        mMediaPlayerLock.unlock();
    }

}
