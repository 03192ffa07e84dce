/*
 * Forwards pinch gestures to VideoPlayback. Each scale step, and the factor at gesture end, go to
 * handlePinchGesture, and starting a pinch clears mIsAutoFoucs.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.ScaleGestureDetector;

/**
 * Pinch Gesture Listener.
 */
class PinchGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final VideoPlayback playback;
	
	PinchGestureListener(VideoPlayback vp){
		playback = vp;
	}
	
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
    	
    	playback.handlePinchGesture(detector.getScaleFactor());
    	
        // The base class returns false here, so the detector keeps accumulating, and each
        // getScaleFactor measures from the gesture start rather than from the previous call.
        return super.onScale(detector);
    }
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
    	
    	playback.mIsAutoFoucs = false;
    	
        return super.onScaleBegin(detector);
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    	
    	playback.handlePinchGesture(detector.getScaleFactor());
    	
    	super.onScaleEnd(detector);
    }
}
