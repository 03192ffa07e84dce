/*
 * Keeps the grid cells of a GridItemAdapter in step with content downloads, as the listener that
 * the adapter registers with the DownloadManager. Each callback walks the adapter's holders list
 * and looks for the cell whose title text equals the download label. onProgress drives that cell's
 * progress bar and blinking downloading badge, and onFinished swaps in the downloaded badge and
 * marks the matching item map as downloaded. downloadManager stays null until onStarted fetches
 * it, and onProgress consults it only once it is set.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.qualcomm.QCARSamples.util.DownloadListener;
import com.qualcomm.QCARSamples.util.DownloadManager;

import java.util.Map;

class DownloadProgressListener implements DownloadListener {
	/**
	 * Adapter instance
	 */
	final GridItemAdapter adapter;
	/**
	 * DownloadManager instance
	 */
	DownloadManager downloadManager = null;

	/**
	 * Initialize this instance
	 * 
	 * @param adapter the adapter
	 */
	DownloadProgressListener(GridItemAdapter adapter) {
		this.adapter = adapter;
		downloadManager = null;
	}
	
    /**
     * Called to indicate progress of content downloading
     * 
     * @param current current progress
     * @param total maximum progress
     * @param label title of the content
     */
	@Override
	public void onProgress(int current, int total, String label) {
    	// Returns early when the adapter has no holders list to update.
    	if (this.adapter.holders == null) return;
    	
    	for (int i = 0; i < this.adapter.holders.size(); i++) {
    		// A cell matches when it has a progress bar and its title, which getView sets from the
    		// item's "name", equals the label.
    		if ((((GridItemHolder) this.adapter.holders.get(i)).progress != null) &&
    		    (((GridItemHolder)this.adapter.holders.get(i)).title.getText().equals(label))) {
    			((GridItemHolder) this.adapter.holders.get(i)).progress.setVisibility(View.VISIBLE);
    			((GridItemHolder) this.adapter.holders.get(i)).progress.setProgress(current);
    			((GridItemHolder) this.adapter.holders.get(i)).progress.setMax(total);
    			// The blink starts only when the badge has no animation attached, so repeated
    			// progress calls keep one running animation instead of restarting it. It fades
    			// between the 0.2 and 1.0 alpha set in getView, once per second, and reverses
    			// forever.
    			if (((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.getAnimation() == null) {
    				((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.setVisibility(View.VISIBLE);
    				((GridItemHolder) this.adapter.holders.get(i)).blinkAnimation.setDuration(1000);
    				((GridItemHolder) this.adapter.holders.get(i)).blinkAnimation.setRepeatCount(Animation.INFINITE);
    				((GridItemHolder) this.adapter.holders.get(i)).blinkAnimation.setRepeatMode(Animation.REVERSE);
    				((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.startAnimation(((GridItemHolder) this.adapter.holders.get(i)).blinkAnimation);
    			}
    		} 
    		else 
    		{
    			// Other cells whose titles are still downloading are left alone, so one download's
    			// progress does not hide another's. Before onStarted has set downloadManager, this
    			// check is skipped and every other cell's bar is hidden.
    			if (this.downloadManager != null && this.downloadManager.isDownloading(((GridItemHolder) this.adapter.holders.get(i)).title.getText().toString())) continue;
    			// Idle cells lose their progress bar, and the badge animation is detached.
    			if (((GridItemHolder) this.adapter.holders.get(i)).progress != null) {
    				((GridItemHolder) this.adapter.holders.get(i)).progress.setVisibility(View.INVISIBLE);
    				((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.setVisibility(((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.getVisibility());
    				((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.setAnimation(null);
    			}
    		}
	    }
	}
    /**
     * Called when a content download has finished
     */
	@Override
	public void onFinished(Boolean success, String label) {
    	if (this.adapter.holders != null) {
    		for (int i = 0; i < this.adapter.holders.size(); i++) {
    			// Matching uses the same title-equals-label rule as onProgress, and the blink is
    			// cancelled before the badges are swapped.
    			if ((((GridItemHolder) this.adapter.holders.get(i)).progress != null) &&
    					(((GridItemHolder) this.adapter.holders.get(i)).title.getText().equals(label))) {
    				((GridItemHolder) this.adapter.holders.get(i)).progress.setAnimation(null);
    				((GridItemHolder) this.adapter.holders.get(i)).progress.setVisibility(View.INVISIBLE);
        			((GridItemHolder) this.adapter.holders.get(i)).blinkAnimation.cancel();

    				if (success) {
    					((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.setVisibility(View.GONE); 
    					((GridItemHolder) this.adapter.holders.get(i)).downloadedBadge.setVisibility(View.VISIBLE); 

        	    		// The downloaded badge fades from 0 to 1 over 1500 ms and then plays once
        	    		// more in reverse, about 3 seconds in all; fillAfter holds the alpha of
        	    		// the final frame afterwards.
        	    		AlphaAnimation animation = new AlphaAnimation(0, 1);
        	    		animation.setDuration(1500);
        	    		animation.setRepeatCount(1);
        	    		animation.setRepeatMode(Animation.REVERSE);
        	    		animation.setFillAfter(true);
        				((GridItemHolder) this.adapter.holders.get(i)).downloadedBadge.startAnimation(animation);
    				} 
    				else 
    				{
    					((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.setVisibility(View.VISIBLE); 
    				}
    				((GridItemHolder) this.adapter.holders.get(i)).downloadingBadge.setAnimation(null);
    			}
    		}
    	}
    	// update respective item isDownloaded
    	if (this.adapter.items != null) {
    		// The label is also matched against each item map's "name", and that map's
    		// contentDownloaded is set to true, which getView reads as isDownloaded the next time
    		// it binds the item.
    		for (int i = 0; i < this.adapter.items.size(); i++) {
    			if (((Map)this.adapter.items.get(i)).get("name").toString().equals(label)) {
    				((Map)this.adapter.items.get(i)).put("contentDownloaded", true);
    			}
    		}
    	}
	}
    /**
     * Called when a download starts
     */
	@Override
	public void onStarted(String label) {
		// Fetches the DownloadManager with a null argument, so later onProgress calls can ask
		// which other titles are still downloading.
		this.downloadManager = DownloadManager.getInstance(null);
	}
}
