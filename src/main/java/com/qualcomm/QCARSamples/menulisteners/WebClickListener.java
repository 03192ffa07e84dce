/*
 * Opens the web address of the playback screen's preview entry in an outside viewer and reports
 * the opening to the screen.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;

class WebClickListener implements OnClickListener
{
    final PlaybackMenu menu;

    WebClickListener(PlaybackMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if (menu.playback != null)
        {
        	String[] option = menu.playback.getPreviewTrackerName();
        	// Index 2 holds the address and index 3 is passed to updateSupportURLOpened; a null or
        	// empty address makes the tap do nothing. This listener neither checks nor sets busy.
        	if(option != null && option[2] != null && ! option[2].equals("") )
        	{
            	VideoPlayback.isWebView = true;
        		Uri webpage = Uri.parse(option[2]);
            	
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                menu.playback.startActivity(intent);
                menu.playback.updateSupportURLOpened(option[3]);
                menu.dialog = null;
        	}
        }

    }

}
