/*
 * A broadcast receiver bound to one Zoom3DView; any intent it receives finishes that activity,
 * since the intent's contents are never read.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes Zoom3DView on "endActivity", which VideoPlayback sends when another marker is seen.
 */
class EndActivityReceiver extends BroadcastReceiver {
	final Zoom3DView view;

	EndActivityReceiver(Zoom3DView activity) {
		view = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		view.finish();
	}
}
