/*
 * Opens the collection grid screen from the playback menu and waits for its result, using the
 * menu's shared busy flag to block repeat taps.
 */
package com.qualcomm.QCARSamples.menulisteners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.menu.config.CollectionGridView;

class CollectionClickListener implements OnClickListener
{
    final PlaybackMenu menu;

    CollectionClickListener(PlaybackMenu $menu)
    {
        menu = $menu;
    }


    @Override
    public void onClick(View v)
    {
        // Once the grid opens, busy stays set until the menu's clearBusy runs, so a second tap in
        // the meantime does nothing.
        if (!menu.busy) 
        {
            menu.busy = true;
            menu.playback.setVisibilityWebView(false);
            
            Intent intent = new Intent(menu.playback, CollectionGridView.class);
            menu.playback.startActivityForResult(intent, VideoPlayback.COLLECTIONVIEW);
        }
    }

}
