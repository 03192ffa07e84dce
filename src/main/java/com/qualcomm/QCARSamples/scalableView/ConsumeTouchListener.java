/*
 * Touch listener that returns true for every event, so each touch on the view is consumed and goes
 * no further.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener
{
	final ZoomPictureView pictureView;
	
	ConsumeTouchListener(ZoomPictureView view)
	{
		this.pictureView = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}
