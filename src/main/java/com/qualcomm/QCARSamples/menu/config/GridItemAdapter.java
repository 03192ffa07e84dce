/*
 * Binds a list of item maps to grid cells and keeps each cell's widget holder in a shared list
 * that the download listener reads. The constructor registers a DownloadProgressListener for this
 * adapter with the DownloadManager, so download callbacks reach the cells that getView has built.
 * getView inflates or reuses a cell, loads and rounds its icon, and fills in the date and title.
 * It then picks which download badge to show from the item's content type, download type and
 * downloaded flag, and records the holder once per title.
 */
package com.qualcomm.QCARSamples.menu.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.util.BitmapUtils;
import com.qualcomm.QCARSamples.util.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ne.rakupuri.promoar.R;

public class GridItemAdapter extends SimpleAdapter {
	// list data
	List items = null;

	// for inflating grid cell from layout.
	private LayoutInflater inflater = null;
	
	// activity's context 
	private Context context = null;
	
	// for cached views
	public List holders = null;
	
	/**
	 * Initialize instance
	 */
    public GridItemAdapter(
        Context context,
        List data,
        int resource, String[] from, int[] to) {
    	super(context, data, resource, from, to);
    	// items is the same list handed to SimpleAdapter. The listener writes contentDownloaded
    	// into these maps, so later getView calls see the change.
    	this.items = data;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.holders = new ArrayList();
		
		// enable download progress listener
		DownloadManager mDownloadManager = DownloadManager.getInstance(this.context);
		// The adapter hands the DownloadManager a listener bound to itself, and that listener then
		// reads holders and items from this instance.
		mDownloadManager.setListener(new DownloadProgressListener(this));
	}
    
    /**
     * Cache the list item views
     */
    private void registerHolder(int position, GridItemHolder holder) {
    	if (this.holders == null) return;
    	
    	// prevent to add duplicated views
    	for (int i = 0; i < this.holders.size(); i++) {
    		// Holders are keyed by title text: once a holder with the same title is recorded,
    		// later ones are dropped, so the first cell built for a title is the one the listener
    		// updates.
    		if ((((GridItemHolder)this.holders.get(i)).title).getText().equals(holder.title.getText())) {
    			return;
    		}
    	}
    	
    	// add a new item
    	this.holders.add(holder);
    }
    
    /**
     * @see android.widget.SimpleAdapter#getView(int,
     *      android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		
		// build a new view
		if ((convertView == null) || 
			((convertView != null) && ((GridItemHolder)convertView.getTag() == null))) {
			convertView = this.inflater.inflate(R.layout.gridview_item, null);
			holder = new GridItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.downloadBadge = (ImageView) convertView.findViewById(R.id.dlbadge0);
			holder.downloadingBadge = (ImageView) convertView.findViewById(R.id.dlbadge1);
			holder.downloadedBadge = (ImageView) convertView.findViewById(R.id.dlbadge2);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.collection_progress);
			// Each holder gets its own blink animation from 0.2 to 1.0 alpha, which the download
			// listener configures and starts.
			holder.blinkAnimation = new AlphaAnimation(0.2f, 1.0f);
			convertView.setTag(holder);
		}
		else 
		{
	    	// fetch cached view
			holder = (GridItemHolder) convertView.getTag();
		}
    	
		// With no item data, the cell is still recorded but left unbound.
		if (this.items == null) {
			this.registerHolder(position, holder);
			return convertView;
		}
		
		Bitmap icon = null;
		// A missing or empty "localImagePath" selects the system sync icon; otherwise the file at
		// that path is decoded.
		if (((Map) this.items.get(position)).get("localImagePath") == null ||
			((Map) this.items.get(position)).get("localImagePath").toString().equals("")) {
			icon = BitmapFactory.decodeResource(this.context.getResources(), 
					   android.R.drawable.stat_notify_sync);
		} 
		else 
		{
			// load a bitmap from file.
			icon = BitmapFactory.decodeFile(((Map) this.items.get(position)).get("localImagePath").toString());
		}
		
		// fall back to the default icon, then fit to width * height
		if (icon == null) {
			// decodeFile yields null when the file cannot be read or decoded, so the same system
			// icon serves as the fallback.
			icon = BitmapFactory.decodeResource(this.context.getResources(), 
					   android.R.drawable.stat_notify_sync);
		}
		// Every icon is scaled to 100 by 100 pixels without filtering, whatever its aspect ratio,
		// before its corners are rounded.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(icon, 100, 100, false);
		
		// round the corners
		Bitmap bitmap = BitmapUtils.roundCorners(scaledBitmap);
	    holder.icon.setImageBitmap(bitmap);
	    
		// fetch view params
		int downloadType = (Integer)((Map) this.items.get(position)).get("mDownloadType");
		boolean isDownloaded = (Boolean)((Map) this.items.get(position)).get("contentDownloaded");
		
		// set values
		holder.date.setText(((Map) this.items.get(position)).get("updated").toString());
		holder.title.setText(((Map) this.items.get(position)).get("name").toString());
		
		// Content that is not VideoPlayback.VIDEO hides both badges. For video, download type 0
		// shows the download badge, and any other type shows the downloading badge until
		// contentDownloaded is true. For example, a video item with type 1 and contentDownloaded
		// false shows only the downloading badge.
		if (((Integer)((Map) this.items.get(position)).get("contentType")).intValue() != VideoPlayback.VIDEO) {
			// hide download badges
			holder.downloadBadge.setVisibility(View.GONE);
			holder.downloadingBadge.setVisibility(View.GONE);
		}
		else
		{
			if (downloadType == 0) {
				// show download badge
				holder.downloadBadge.setVisibility(View.VISIBLE);
				holder.downloadingBadge.setVisibility(View.INVISIBLE);
			} 
			else 
			{
				// hide download badge
				holder.downloadBadge.setVisibility(View.INVISIBLE);
				if (isDownloaded) {
					// hide downloading badge
					holder.downloadingBadge.setVisibility(View.INVISIBLE);
				} else {
					// show downloading badge
					holder.downloadingBadge.setVisibility(View.VISIBLE);
				}
			}
		}
	    
		// cache this view
		this.registerHolder(position, holder);
		
		return convertView;
	}
}
