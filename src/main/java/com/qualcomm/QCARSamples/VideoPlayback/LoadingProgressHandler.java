/*
 * Handles start-up messages on its Looper, changing the loading dialog's text before moving the
 * activity to the next status.
 */
package com.qualcomm.QCARSamples.VideoPlayback;

import android.os.Handler;
import android.os.Message;

/**
 * Start-up steps: msg.what is the next application status and msg.arg1 the string id of the
 * loading dialog's message for it.
 */
class LoadingProgressHandler extends Handler
{
	final VideoPlayback playback;

	LoadingProgressHandler(VideoPlayback vp)
	{
		playback = vp;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// The text is set first so that it is already in place when the status change runs.
		playback.changeLoadingindicatorMessage(msg.arg1);
		playback.updateApplicationStatus(msg.what);
	}
}
