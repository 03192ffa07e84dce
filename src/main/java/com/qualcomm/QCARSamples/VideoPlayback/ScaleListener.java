/*
 * Passes each pinch's scale factor to Zoom3DView, both during the gesture and when it ends.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.view.ScaleGestureDetector;

/**
 * Pinch listener of Zoom3DView: the scale factor goes to its handlePinchGesture, as in
 * PinchGestureListener.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final Zoom3DView view;
	
	ScaleListener(Zoom3DView activity){
		view = activity;
	}
	
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
    	view.handlePinchGesture(detector.getScaleFactor());
        // Returns the superclass's false, so each factor is measured from the last consumed event.
        return super.onScale(detector);
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    	// The final factor is sent again, so the view may apply it twice.
    	view.handlePinchGesture(detector.getScaleFactor());
    	super.onScaleEnd(detector);
    }
}
