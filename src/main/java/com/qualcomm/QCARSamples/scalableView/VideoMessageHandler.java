/*
 * Handler owned by a ZoomVideoView that builds the view's media player when MSG_CREATE_PLAYER
 * arrives, so setVideoSource returns before the source is opened.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.ReentrantLock;

class VideoMessageHandler extends Handler
{
	final ZoomVideoView videoView;
	
	VideoMessageHandler(ZoomVideoView view)
	{
		this.videoView = view;
	}
	
	@Override
	public void dispatchMessage(Message msg)
	{
		// Message 1 creates the media player
		if (msg.what == ZoomVideoView.MSG_CREATE_PLAYER)
		{
	    	// A new lock is created for each player; startPlayback relies on it being set.
	    	videoView.playLock  = new ReentrantLock();
			videoView.createMediaPlayer();
		}
		else
		{
			super.dispatchMessage(msg);
		}
	}
};
