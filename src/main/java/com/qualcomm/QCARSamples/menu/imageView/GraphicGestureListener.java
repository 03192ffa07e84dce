/*
 * Forwards a confirmed single tap to GraphicContentView.selectSubActionSound, whose result reports
 * whether the tap was handled.
 */
package com.qualcomm.QCARSamples.menu.imageView;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GraphicGestureListener extends GestureDetector.SimpleOnGestureListener {

	final GraphicContentView contentView;
	GraphicGestureListener(GraphicContentView view){
		contentView = view;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event)   {
		return contentView.selectSubActionSound();
	}
}
