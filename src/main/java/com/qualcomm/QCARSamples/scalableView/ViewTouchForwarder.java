/*
 * Touch listener for the picture view that passes only finger-up events to the activity's
 * onTouchEvent and consumes all touches.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchForwarder implements View.OnTouchListener
{
	final FixedViewHandler handler;
	
	ViewTouchForwarder(FixedViewHandler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			handler.owner.playback.onTouchEvent(event);
		}
		
		return true;
	}
}
