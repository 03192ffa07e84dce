/*
 * Handles taps for FullscreenPlayback: double taps are never consumed, and a confirmed single tap
 * shows or hides the media controller while the activity's controller lock is held.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * FullscreenPlayback's tap handling: a confirmed single tap shows or hides the MediaController.
 */
class DoubleTapListener implements GestureDetector.OnDoubleTapListener
{
    final FullscreenPlayback playback;

    DoubleTapListener(FullscreenPlayback activity)
    {
        playback = activity;
    }

    public boolean onDoubleTap(MotionEvent e)
    {
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        boolean result = false;

        // Held across the null check and the toggle so the controller that was checked is the one
        // shown or hidden.
        playback.mMediaControllerLock.lock();
        if (playback.mMediaController != null)
        {
            if (playback.mMediaController.isShowing())
                playback.mMediaController.hide();
            else
                playback.mMediaController.show();
            // True only when a controller existed and was toggled; with no controller the tap is
            // reported as not handled.
            result = true;
        }
        playback.mMediaControllerLock.unlock();

        return result;
    }
}
