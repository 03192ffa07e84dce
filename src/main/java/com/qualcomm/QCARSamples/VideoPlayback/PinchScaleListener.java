/*
 * Forwards the scale factor to Fullscreen3DPlayback on every scale event during a pinch, and once
 * more when the pinch ends.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.ScaleGestureDetector;

/**
 * Pinch listener of Fullscreen3DPlayback: the scale factor goes to its handlePinchGesture, as in
 * PinchGestureListener.
 */
class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final Fullscreen3DPlayback playback;
	
	PinchScaleListener(Fullscreen3DPlayback activity){
		playback = activity;
	}
	
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
    	playback.handlePinchGesture(detector.getScaleFactor());
        // The superclass returns false, so the detector keeps measuring from the last consumed
        // event instead of the previous one.
        return super.onScale(detector);
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    	// The last event's factor is passed again here, so the activity can receive it twice.
    	playback.handlePinchGesture(detector.getScaleFactor());
    	super.onScaleEnd(detector);
    }
}
