/*
 * Shows a picture, a web page or a video in a layout inflated over the VideoPlayback activity,
 * placed on the activity's center line. Callers ask for content through postContent, which turns
 * the request into a message for FixedViewHandler. That handler swaps the views on its own thread
 * and calls back into clearContent and updateLayout here. Both of those methods test pictureView,
 * webView and videoView in that order and act only on the first non-null one. The video helpers
 * act directly on the current video view without going through the handler.
 */
package com.qualcomm.QCARSamples.scalableView;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

import jp.ne.rakupuri.promoar.R;

public class FixedZoomViewManager
{

	/**
	 * FixedViewHandler.dispatchMessage checks these codes.
	 */
	static final int MSG_INIT = 0;
	static final int MSG_PICTURE = 1;
	static final int MSG_WEB = 2;
	static final int MSG_VIDEO = 3;
	/**
	 * Sent for a postContent type of 3; it clears the content but leaves the container visible.
	 */
	static final int MSG_HIDE = 4;
	
	/**
	 * Activity that hosts the container; it supplies the inflater, window metrics, resources and
	 * center line.
	 */
	VideoPlayback playback;
	ZoomWebView webView;
	ZoomVideoView videoView;
	ZoomPictureView pictureView;
	/**
	 * Root of the inflated layout holding all three content views; MSG_INIT attaches it to the
	 * activity.
	 */
	View container;
	
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this manager, and every content change runs there.
	 */
	Handler handler = new FixedViewHandler(this);
	private int height = 0;
	private int width = 0;
	

	
	public FixedZoomViewManager(VideoPlayback activity)
	{
		playback = activity;
		
		// Inflated with no parent; lookups by id work at once, and MSG_INIT attaches it to the
		// activity later.
		container = playback.getLayoutInflater().inflate(R.layout.fixed_zoon_view_layout, null);
		videoView  = (ZoomVideoView)container.findViewById(R.id.fixedVideoView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300));
			videoView.setVisibility(View.INVISIBLE);
		}
		
   		// Attachment is deferred to the handler, and because messages run in send order it happens
   		// before any content request posted later.
   		Message message = handler.obtainMessage(MSG_INIT);
		handler.sendMessage(message);
	}
	
	
	/**
	 * If fillParent is true, the view fills the parent. Otherwise it is sized viewWidth by
	 * viewHeight and shifted toward the playback center line: vertically when horizontal is
	 * false, horizontally when it is true.
	 */
	private RelativeLayout.LayoutParams createLayoutParams(boolean fillParent, 
			int viewWidth, int viewHeight, boolean horizontal)
	{
		RelativeLayout.LayoutParams layoutParams = null;
		
		if (fillParent)
		{
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		else if (!horizontal)
		{
			layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			// Example: with a center of 300 and a viewHeight of 400, marginY is 100, so the top
			// margin is 100 and the bottom margin -100.
			int center = playback.getCenterLine(horizontal);			 		    
		    // Signed like marginX below, so a center line above the middle shifts the view up.
		    int marginY = center-(viewHeight/2);
		    
		    // Set the margin into the area
		    layoutParams.setMargins(0, marginY, 0, -marginY);
		}
		else
		{
			layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			int center = playback.getCenterLine(horizontal);
			int marginX = 0;
			
			// Both branches give center - viewWidth/2: with viewWidth 600 and center 200 the
			// margin is -100, and with center 500 it is 200.
			if (viewWidth/2 > center)
			{
				marginX = ((viewWidth/2)-center)*(-1);
			}
			else
			{
				marginX = Math.abs((viewWidth/2)-center);
			}
		    
		    // Set the margin into the area
		    layoutParams.setMargins(marginX, 0, -marginX, 0);
		}

		return layoutParams;
	}
	
	
	/**
	 * Makes the first non-null view invisible, releases it and nulls its field; returns true if a
	 * view was released and false when all three were already null.
	 */
	final boolean clearContent()
	{
		boolean status = false;
		
		if (pictureView != null)
		{
			pictureView.setVisibility(View.INVISIBLE);
			// With its path nulled, the picture view decodes nothing on later draws.
			pictureView.clearImage();
			pictureView = null;
			status = true;
		}
		else if (webView != null)
		{
			webView.setVisibility(View.INVISIBLE);
			webView.releaseView();
			webView = null;
			status = true;
		}
		else if (videoView != null)
		{
			videoView.setVisibility(View.INVISIBLE);
			// reset releases the player and forgets the path, so a later setVideoSource with the
			// same path builds a new player.
			videoView.reset();
			videoView = null;
			status = true;
		}
		
		return status;
	}
	
	public void show()
	{
		container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Maps the activity's content type to a handler message that carries the path or URL in obj; a
	 * value of 3 that matches none of the earlier types sends MSG_HIDE, and other values are
	 * ignored. Nothing changes until the handler runs the message.
	 */
	public void postContent(int type, String content)
	{
		if (type == VideoPlayback.PICTURE)
		{
    		Message message = handler.obtainMessage(MSG_PICTURE);
    		message.obj = content;
    		handler.sendMessage(message);
		}
		else if (type == VideoPlayback.WEB)
		{
			
    		Message message = handler.obtainMessage(MSG_WEB);
    		message.obj = content;
    		handler.sendMessage(message);
		}
		else if (type == VideoPlayback.VIDEO)
		{
    		Message message = handler.obtainMessage(MSG_VIDEO);
    		message.obj = content;
    		handler.sendMessage(message);
		}
		else if (type == 3)
		{
    		Message message = handler.obtainMessage(MSG_HIDE);
    		handler.sendMessage(message);
		}
	}
	
	
	/**
	 * Drops any queued picture, video and web requests first, so a call made while the handler is
	 * processing one discards the requests still waiting behind it. It then sizes and places the
	 * live view for the given orientation.
	 */
	public void updateLayout(boolean landscape)
	{
		// clear pending content messages
		handler.removeMessages(MSG_PICTURE);
		handler.removeMessages(MSG_VIDEO);
		handler.removeMessages(MSG_WEB);
		
		if (pictureView != null)
		{
			// The picture keeps its size and is only repositioned; landscape switches from
			// vertical to horizontal centering.
			width = pictureView.getWidth();
			height = pictureView.getHeight();
			
			pictureView.setLayoutParams(
					createLayoutParams(false, 
							width, 
							height, 
							landscape));
		}
		else if (webView != null)
		{
			// Example: on a 1080 by 1920 display the web view is 1080 wide and 960 - 160 = 800
			// high; in landscape it fills the parent instead.
			width = playback.getWindowManager().getDefaultDisplay().getWidth();
			height = playback.getWindowManager().getDefaultDisplay().getHeight()/2;
	  		height -= playback.getWindowManager().getDefaultDisplay().getHeight()/12;
	  		
			webView.setLayoutParams(
					createLayoutParams(landscape, 
							width, 
							height, 
							landscape));

			playback.bringToFrontViewChild(container);
		}
		else if (videoView != null)
		{
			// In landscape both calls return the current size and createLayoutParams fills the
			// parent; in portrait with a player they give the display width and an aspect-scaled
			// height.
			width = videoView.computeWidth(landscape);
			height = videoView.computeHeight(landscape);
			
			videoView.setLayoutParams(
					createLayoutParams(landscape, 
							width, 
							height, 
							landscape));
			
			playback.bringToFrontViewChild(container);
		}
	}
	
	/**
	 * Unlike MSG_HIDE, this also makes the container invisible; it returns whether a view was
	 * released.
	 */
	public boolean hide()
	{
		boolean status = clearContent();
		
		if (container != null)
		{
			container.setVisibility(View.INVISIBLE);
		}
		
		return status;
	}
	
	/**
	 * Reinflates the container if it is null and shows a video box 300 pixels high, then after 100
	 * ms HideVideoRunnable sets the video view to GONE. new Handler() needs the calling thread to
	 * have a looper.
	 */
	public void showVideo()
	{
		if (container == null)
		{
			container = playback.getLayoutInflater().inflate(R.layout.fixed_zoon_view_layout, null);
		}
		
		if (container != null)
		{
			container.setVisibility(View.VISIBLE);
		}
		
		if (videoView == null)
		{
			videoView  = (ZoomVideoView)container.findViewById(R.id.fixedVideoView);
		}
		
		videoView.setVisibility(View.VISIBLE);
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300));
		new Handler().postDelayed(new HideVideoRunnable(this), 100);
	}
	
	/**
	 * Shrinks the video view to zero size without stopping the player; expandVideo restores the
	 * size.
	 */
	public void collapseVideo()
	{
		if (videoView != null)
		{
			videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
	}
	
	/**
	 * Restores the box 300 pixels high, then recomputes the size and position for the current
	 * orientation.
	 */
	public void expandVideo()
	{
		if (videoView != null)
		{
			videoView.setVisibility(View.VISIBLE);
			videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300));
			updateLayout(playback.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}
	
	public void pauseVideo()
	{
		if (videoView != null)
		{
			videoView.pausePlayback();
		}
	}
	
	/**
	 * startPlayback takes playLock, which exists only after the video view has handled its
	 * create-player message.
	 */
	public void resumeVideo()
	{
		if (videoView != null)
		{
			videoView.startPlayback();
		}
	}
	
	public boolean isVideoPlaying()
	{
		boolean playing = false;
		
		if (videoView != null)
		{
			playing = videoView.isPlaying();
		}
		
		return playing;
	}

	public void bringContainerToFront()
	{
		playback.bringToFrontViewChild(container);
	}
}
