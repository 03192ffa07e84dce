/*
 * Starts a movie download from the playback menu, but only while the playback screen is attached
 * and has a preview tracker entry.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.view.View;
import android.view.View.OnClickListener;

class MovieDownloadListener implements OnClickListener
{
    final PlaybackMenu menu;

    MovieDownloadListener(PlaybackMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        if ((menu.playback != null) && (menu.playback.getPreviewTrackerName() != null))
        {
        	menu.playback.MovieDLStart();
	    }       
    }
}
