/*
 * Opens the playback screen's preview tracker content through the menu's handleContent; does
 * nothing when the screen is detached or has no preview entry.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.view.View;
import android.view.View.OnClickListener;

class PreviewClickListener implements OnClickListener
{
    final PlaybackMenu menu;

    PreviewClickListener(PlaybackMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if (menu.playback != null)
        {
        	String[] option = menu.playback.getPreviewTrackerName();
        	if(option != null )
        	{
        		menu.handleContent(option);
        	}
	    }       

    }

}
