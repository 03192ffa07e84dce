/*
 * Handler that carries out the show and hide requests queued by FixedZoomViewManager, so every
 * view change runs on the thread whose looper was current when the manager was built, not on the
 * caller's thread. Each content message clears the current content through the manager. It then
 * looks up the matching view in the inflated container, lays it out for the current orientation
 * and brings it to the front. The manager's fields are shared state: this handler writes the
 * picture, web and video view references that clearContent and updateLayout later read.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.ne.rakupuri.promoar.R;

class FixedViewHandler extends Handler
{
	final FixedZoomViewManager owner;
	
	FixedViewHandler(FixedZoomViewManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void dispatchMessage(Message msg)
	{
		if (msg.what == FixedZoomViewManager.MSG_INIT)
		{
			// Attaches the inflated container to the activity, filling its parent; the manager's
			// constructor sends this message first, so it is handled before any content message.
			owner.playback.addViewChild(owner.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else if (msg.what == FixedZoomViewManager.MSG_PICTURE)
		{
			// clearContent releases the first non-null view in the order picture, web, video, so
			// updateLayout, which checks the same order, acts on the view found next.
			owner.clearContent();
			owner.pictureView  = (ZoomPictureView)owner.container.findViewById(R.id.fixedImageView);
			// The picture keeps its current measured size, which is zero until the view has been
			// laid out.
			owner.updateLayout(owner.playback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			
			owner.playback.bringToFrontViewChild(owner.container);
			owner.pictureView.bringToFront();
			owner.pictureView.setImagePath((String) msg.obj);
			owner.container.setVisibility(View.VISIBLE);
			owner.pictureView.setVisibility(View.VISIBLE);
			// Replaces the ConsumeTouchListener that setImagePath just installed, so finger-up
			// events on the picture reach the activity.
			owner.pictureView.setOnTouchListener(new ViewTouchForwarder(this));
		}
		else if (msg.what == FixedZoomViewManager.MSG_WEB)
		{
			owner.clearContent();
			owner.webView  = (ZoomWebView)owner.container.findViewById(R.id.fixedWebView);
			owner.webView.loadPage((String) msg.obj);
			owner.updateLayout(owner.playback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			
			owner.playback.bringToFrontViewChild(owner.container);
			owner.webView.bringToFront();
			owner.container.setVisibility(View.VISIBLE);
			owner.webView.setVisibility(View.VISIBLE);
		}
		else if (msg.what == FixedZoomViewManager.MSG_VIDEO)
		{
			owner.clearContent();
			owner.videoView  = (ZoomVideoView)owner.container.findViewById(R.id.fixedVideoView);
			// Starts as a full-width box 300 pixels high; updateLayout may replace this size
			// through computeWidth and computeHeight once a player exists.
			owner.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300));

			owner.updateLayout(owner.playback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			
			owner.playback.bringToFrontViewChild(owner.container);
			owner.videoView.bringToFront();
			// setVideoSource only queues player creation on the video view's own handler, so
			// playback begins later, from the prepared listener.
			owner.videoView.setVideoSource(owner.playback, (String) msg.obj);
			owner.container.setVisibility(View.INVISIBLE);
			owner.videoView.setVisibility(View.VISIBLE);
		}
		else if (msg.what == FixedZoomViewManager.MSG_HIDE)
		{
			// Only releases the content; the container's visibility is left as it is, unlike
			// hide().
			owner.clearContent();
			super.handleMessage(msg);
		}
		else
		{
			super.handleMessage(msg);
		}
	};
}
