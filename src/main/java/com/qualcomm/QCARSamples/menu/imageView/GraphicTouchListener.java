/*
 * Passes touches to the activity's gesture detector only while no result is pending and not in
 * history mode; otherwise consumes them.
 */
package com.qualcomm.QCARSamples.menu.imageView;

import android.view.MotionEvent;
import android.view.View;

class GraphicTouchListener implements View.OnTouchListener  {

	final GraphicContentView contentView;
	GraphicTouchListener(GraphicContentView view){
		contentView = view;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event)   {
		if (!contentView.mResult && !contentView.mIsHistory) {
    		return contentView.mGestureDetector.onTouchEvent(event);    			
		} else {
			return true;
		}
	}

}
