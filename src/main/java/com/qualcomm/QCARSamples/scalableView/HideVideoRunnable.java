/*
 * Delayed task from showVideo that sets the manager's current video view to GONE, or does nothing
 * if that view has been cleared.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.view.View;

class HideVideoRunnable implements Runnable
{
	final FixedZoomViewManager owner;
	
	HideVideoRunnable(FixedZoomViewManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (owner.videoView != null)
		{
			owner.videoView.setVisibility(View.GONE);
		}
	}
};
